// Stand-in for Minecraft 1.21.1's CustomData: an immutable wrapper around a compound tag.
package net.minecraft.world.item.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.*;
import net.minecraft.nbt.*;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    public static final Codec<CustomData> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<CustomData, T>> decode(DynamicOps<T> ops, T input) {
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            return tag instanceof CompoundTag c ? DataResult.success(Pair.of(new CustomData(c), ops.empty()))
                    : DataResult.error(() -> "Not a compound tag: " + tag);
        }

        @Override
        public <T> DataResult<T> encode(CustomData input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, input.tag));
        }
    };
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public boolean isEmpty() { return tag.isEmpty(); }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof CustomData d && tag.equals(d.tag); }

    @Override
    public int hashCode() { return tag.hashCode(); }

    @Override
    public String toString() { return tag.toString(); }
}
