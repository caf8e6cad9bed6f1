// Stand-in for Minecraft 1.21.1's BlockState: an immutable block + property values, forwarding behaviour to its block.
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.stream.Collectors;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        if (values.get(property).equals(value)) return this;
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(property, value);
        return owner.getStateDefinition().lookup(m);
    }

    public boolean isAir() {
        return owner.properties().isAir;
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return !isAir() && owner.properties().hasCollision && owner.properties().canOcclude;
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moved) {
        owner.onRemove(this, level, pos, newState, moved);
    }

    @Override
    public String toString() {
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(owner));
        return values.isEmpty() ? "Block{" + id + "}" : "Block{" + id + "}" + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]"));
    }
}
