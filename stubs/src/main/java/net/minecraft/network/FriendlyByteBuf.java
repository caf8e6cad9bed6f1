// Stand-in for Minecraft 1.21.1's FriendlyByteBuf: a ByteBuf delegating to a wrapped buffer, with game-type read/write helpers.
package net.minecraft.network;

import io.netty.buffer.*;
import java.io.*;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.*;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends SwappedByteBuf {
    // Netty's public delegating wrapper swaps byte order; wrapping the source's little-endian view swaps it back, so every call reaches `source` unchanged.
    public FriendlyByteBuf(ByteBuf source) { super(source.order(ByteOrder.LITTLE_ENDIAN)); }

    public int readVarInt() { return VarInt.read(this); }
    public FriendlyByteBuf writeVarInt(int v) { VarInt.write(this, v); return this; }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, Short.MAX_VALUE); }
    public FriendlyByteBuf writeUtf(String s, int maxLength) { writeUtf(this, s, maxLength); return this; }
    public String readUtf() { return readUtf(Short.MAX_VALUE); }
    public String readUtf(int maxLength) { return readUtf(this, maxLength); }

    public static void writeUtf(ByteBuf buf, String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        int n = VarInt.read(buf);
        // Bad lengths raise IllegalArgumentException in this stub, where Minecraft throws Netty's
        // DecoderException (and EncoderException on write).
        if (n < 0 || n > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is invalid: " + n);
        String s = buf.toString(buf.readerIndex(), n, StandardCharsets.UTF_8);
        buf.skipBytes(n);
        if (s.length() > maxLength) throw new IllegalArgumentException("The received string is longer than allowed: " + s.length());
        return s;
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(((long) pos.getX() & 0x3FFFFFFL) << 38 | ((long) pos.getZ() & 0x3FFFFFFL) << 12 | (long) pos.getY() & 0xFFFL);
        return this;
    }
    public BlockPos readBlockPos() {
        long v = readLong();
        return new BlockPos((int) (v >> 38), (int) (v << 52 >> 52), (int) (v << 26 >> 38));
    }




    public FriendlyByteBuf writeNbt(Tag tag) { writeNbt(this, tag); return this; }
    /**
     * A tag that is not a compound yields null here, unlike Minecraft, which throws
     * DecoderException for it.
     */
    public CompoundTag readNbt() { return readNbt(this) instanceof CompoundTag c ? c : null; }

    public static void writeNbt(ByteBuf buf, Tag tag) {
        try {
            NbtIo.writeAnyTag(tag == null ? EndTag.INSTANCE : tag, new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Tag readNbt(ByteBuf buf) {
        try {
            // Reads with no size quota, whereas Minecraft's no-argument readNbt caps the tag at 2
            // MiB and fails past that.
            Tag t = NbtIo.readUnnamedTag(new ByteBufInputStream(buf), NbtAccounter.unlimitedHeap());
            return t == EndTag.INSTANCE ? null : t;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
