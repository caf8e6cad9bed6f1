// Stand-in for Minecraft 1.21.1's FloatTag: a float NBT value.
package net.minecraft.nbt;

import java.io.*;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }
    /**
     * Always builds a new tag, while Minecraft reuses one shared tag for zero.
     */
    public static FloatTag valueOf(float value) { return new FloatTag(value); }
    public Number getAsNumber() { return value; }
    public byte getId() { return TAG_FLOAT; }
    public void write(DataOutput out) throws IOException { out.writeFloat(value); }
}
