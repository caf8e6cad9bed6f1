// Stand-in for Minecraft 1.21.1's IntTag: a int NBT value.
package net.minecraft.nbt;

import java.io.*;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }
    /**
     * Always new here; Minecraft caches small values.
     */
    public static IntTag valueOf(int value) { return new IntTag(value); }
    public Number getAsNumber() { return value; }
    public byte getId() { return TAG_INT; }
    public void write(DataOutput out) throws IOException { out.writeInt(value); }
}
