// Stand-in for Minecraft 1.21.1's ByteArrayTag: a byte[] NBT value (read-only as a list).
package net.minecraft.nbt;

import java.io.*;
import java.util.Arrays;

public final class ByteArrayTag extends CollectionTag<ByteTag> {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }
    public byte getId() { return TAG_BYTE_ARRAY; }
    public byte getElementType() { return TAG_BYTE; }
    public int size() { return data.length; }
    public ByteTag get(int i) { return ByteTag.valueOf(data[i]); }
    public ByteArrayTag copy() { return new ByteArrayTag(data.clone()); }
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte v : data) out.writeByte(v);
    }
    /**
     * Charges nothing to an NbtAccounter, so any length is read; Minecraft counts the array
     * against the quota.
     */
    static ByteArrayTag read(java.io.DataInput in) throws IOException {
        byte[] d = new byte[in.readInt()];
        for (int i = 0; i < d.length; i++) d[i] = in.readByte();
        return new ByteArrayTag(d);
    }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag a && Arrays.equals(a.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
