// Stand-in for Minecraft 1.21.1's DataComponentType: a component kind with optional save and sync codecs.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.*;

public interface DataComponentType<T> {
    Codec<DataComponentType<?>> CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec());

    static <T> Builder<T> builder() { return new Builder<>(); }

    Codec<T> codec();

    default Codec<T> codecOrThrow() {
        if (codec() == null) throw new IllegalStateException(this + " is not a persistent component");
        return codec();
    }

    default boolean isTransient() { return codec() == null; }

    class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public DataComponentType<T> build() {
            Codec<T> c = codec;
            // With neither codec given, this leaves a null stream codec where Minecraft throws for
            // the missing codec; the built type also exposes no streamCodec() accessor, unlike
            // Minecraft's.
            StreamCodec<? super RegistryFriendlyByteBuf, T> s = streamCodec != null ? streamCodec : c != null ? ByteBufCodecs.fromCodecWithRegistries(c) : null;
            return new DataComponentType<>() {
                public Codec<T> codec() { return c; }

                // An unregistered type prints as "null" here, where Minecraft prints
                // "[unregistered]".
                public String toString() { return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this)); }
            };
        }
    }
}
