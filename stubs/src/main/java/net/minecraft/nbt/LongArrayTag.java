// Stand-in for Minecraft 1.21.1's LongArrayTag: a long[] NBT value (read-only as a list).
package net.minecraft.nbt;

import java.io.*;
import java.util.Arrays;

public final class LongArrayTag extends CollectionTag<LongTag> {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }
    public byte getId() { return TAG_LONG_ARRAY; }
    public byte getElementType() { return TAG_LONG; }
    public int size() { return data.length; }
    public LongTag get(int i) { return LongTag.valueOf(data[i]); }
    public LongArrayTag copy() { return new LongArrayTag(data.clone()); }
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }
    /**
     * Charges nothing to an NbtAccounter, so any length is read; Minecraft counts the array
     * against the quota.
     */
    static LongArrayTag read(java.io.DataInput in) throws IOException {
        long[] d = new long[in.readInt()];
        for (int i = 0; i < d.length; i++) d[i] = in.readLong();
        return new LongArrayTag(d);
    }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag a && Arrays.equals(a.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
