// Stand-in for Minecraft 1.21.1's IntArrayTag: a int[] NBT value (read-only as a list).
package net.minecraft.nbt;

import java.io.*;
import java.util.Arrays;

public final class IntArrayTag extends CollectionTag<IntTag> {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }
    public int[] getAsIntArray() { return data; }
    public byte getId() { return TAG_INT_ARRAY; }
    public byte getElementType() { return TAG_INT; }
    public int size() { return data.length; }
    public IntTag get(int i) { return IntTag.valueOf(data[i]); }
    public IntArrayTag copy() { return new IntArrayTag(data.clone()); }
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }
    /**
     * Charges nothing to an NbtAccounter, so any length is read; Minecraft counts the array
     * against the quota.
     */
    static IntArrayTag read(java.io.DataInput in) throws IOException {
        int[] d = new int[in.readInt()];
        for (int i = 0; i < d.length; i++) d[i] = in.readInt();
        return new IntArrayTag(d);
    }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag a && Arrays.equals(a.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
