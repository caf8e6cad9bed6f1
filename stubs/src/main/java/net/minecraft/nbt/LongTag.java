// Stand-in for Minecraft 1.21.1's LongTag: a long NBT value.
package net.minecraft.nbt;

import java.io.*;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }
    /**
     * Always new here; Minecraft caches small values.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }
    public Number getAsNumber() { return value; }
    public byte getId() { return TAG_LONG; }
    public void write(DataOutput out) throws IOException { out.writeLong(value); }
}
