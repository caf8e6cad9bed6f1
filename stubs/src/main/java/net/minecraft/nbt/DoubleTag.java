// Stand-in for Minecraft 1.21.1's DoubleTag: a double NBT value.
package net.minecraft.nbt;

import java.io.*;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }
    /**
     * Always builds a new tag, while Minecraft reuses one shared tag for zero.
     */
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }
    public Number getAsNumber() { return value; }
    public byte getId() { return TAG_DOUBLE; }
    public void write(DataOutput out) throws IOException { out.writeDouble(value); }
}
