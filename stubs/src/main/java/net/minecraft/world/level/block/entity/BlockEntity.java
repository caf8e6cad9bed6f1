// Stand-in for Minecraft 1.21.1's BlockEntity: per-position data of an entity block, saved to NBT and carried by items.
package net.minecraft.world.level.block.entity;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private boolean changed;
    private DataComponentMap components = DataComponentMap.EMPTY;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public void setChanged() {
        changed = true;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    public void clearRemoved() {
        remove = false;
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        ResourceLocation id = BlockEntityType.getKey(type);
        if (id != null) tag.putString("id", id.toString());
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.tryParse(tag.getString("id")));
        if (type == null) return null;
        BlockEntity be = type.create(pos, state);
        if (be != null) be.loadWithComponents(tag, registries);
        return be;
    }

    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
    }

    protected void applyImplicitComponents(DataComponentInput input) {
    }

    public final void applyComponentsFromItemStack(ItemStack stack) {
        applyComponents(stack.getItem().components(), stack.getComponentsPatch());
    }

    public final void applyComponents(DataComponentMap defaults, DataComponentPatch patch) {
        PatchedDataComponentMap map = new PatchedDataComponentMap(defaults);
        map.applyPatch(patch);
        Set<DataComponentType<?>> used = new HashSet<>();
        applyImplicitComponents(new DataComponentInput() {
            @Override
            public <T> T get(DataComponentType<T> t) {
                used.add(t);
                return map.get(t);
            }

            @Override
            public <T> T getOrDefault(DataComponentType<? extends T> t, T fallback) {
                used.add(t);
                return map.getOrDefault(t, fallback);
            }
        });
        DataComponentMap.Builder rest = DataComponentMap.builder();
        for (TypedDataComponent<?> c : map) {
            if (!used.contains(c.type()) && !Objects.equals(defaults.get(c.type()), c.value())) put(rest, c);
        }
        components = rest.build();
    }

    private static <T> void put(DataComponentMap.Builder b, TypedDataComponent<T> c) {
        b.set(c.type(), c.value());
    }

    public DataComponentMap components() {
        return components;
    }

    public interface DataComponentInput {
        <T> T get(DataComponentType<T> type);

        <T> T getOrDefault(DataComponentType<? extends T> type, T fallback);
    }
}
