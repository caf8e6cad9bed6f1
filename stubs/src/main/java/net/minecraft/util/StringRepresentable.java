// Stand-in for Minecraft 1.21.1's StringRepresentable: values with a serialized name, and the enum codec by that name.
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.*;
import java.util.*;
import java.util.function.*;
import java.util.stream.Collectors;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final Map<String, E> byName;

        public EnumCodec(E[] values) { byName = Arrays.stream(values).collect(Collectors.toMap(StringRepresentable::getSerializedName, Function.identity())); }

        /**
         * Accepts only the serialized name here; Minecraft's EnumCodec can also read an ordinal
         * from compressed formats.
         */
        public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
            return Codec.STRING.decode(ops, input).flatMap(p -> {
                E e = byName.get(p.getFirst());
                return e == null ? DataResult.error(() -> "Unknown element name: " + p.getFirst()) : DataResult.success(Pair.of(e, p.getSecond()));
            });
        }

        public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) { return Codec.STRING.encode(input.getSerializedName(), ops, prefix); }
    }
}
