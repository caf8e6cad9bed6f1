// Stand-in for Minecraft 1.21.1's ByteBufCodecs: the basic network codecs.
package net.minecraft.network.codec;

import com.mojang.serialization.*;
import io.netty.buffer.ByteBuf;
import java.util.*;
import java.util.function.*;
import net.minecraft.nbt.*;
import net.minecraft.network.*;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(Short.MAX_VALUE);
    /**
     * Decodes with no size quota and turns an absent tag into EndTag. Minecraft caps network tags
     * at 2 MiB and rejects an absent or end tag with a DecoderException.
     */
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, b -> {
        Tag t = FriendlyByteBuf.readNbt(b);
        return t == null ? EndTag.INSTANCE : t;
    });
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(t -> {
        if (t instanceof CompoundTag c) return c;
        throw new IllegalStateException("Not a compound tag: " + t);
    }, c -> c);

    static StreamCodec<ByteBuf, String> stringUtf8(int max) {
        return StreamCodec.of((b, s) -> FriendlyByteBuf.writeUtf(b, s, max), b -> FriendlyByteBuf.readUtf(b, max));
    }

    private static <B extends ByteBuf, T> StreamCodec<B, T> viaNbt(Codec<T> codec, Function<B, DynamicOps<Tag>> ops) {
        // Failures raise IllegalStateException in this stub, where Minecraft's fromCodec raises
        // EncoderException or DecoderException.
        return StreamCodec.of((b, v) -> TAG.encode(b, codec.encodeStart(ops.apply(b), v).getOrThrow(e -> new IllegalStateException("Failed to encode " + v + ": " + e))),
                b -> codec.parse(ops.apply(b), TAG.decode(b)).getOrThrow(e -> new IllegalStateException("Failed to decode: " + e)));
    }

    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) { return viaNbt(codec, b -> NbtOps.INSTANCE); }

    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return viaNbt(codec, b -> b.registryAccess().createSerializationContext(NbtOps.INSTANCE));
    }

    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((b, v) -> VarInt.write(b, toId.applyAsInt(v)), b -> byId.apply(VarInt.read(b)));
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element) {
        return StreamCodec.of((b, c) -> {
            VarInt.write(b, c.size());
            for (V v : c) element.encode(b, v);
        }, b -> {
            int n = VarInt.read(b);
            C c = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) c.add(element.decode(b));
            return c;
        });
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() { return c -> collection(ArrayList::new, c); }
}
