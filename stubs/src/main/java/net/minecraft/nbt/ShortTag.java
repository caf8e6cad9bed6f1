// Stand-in for Minecraft 1.21.1's ShortTag: a short NBT value.
package net.minecraft.nbt;

import java.io.*;

public final class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }
    /**
     * Always allocates a new tag, unlike Minecraft, which hands out cached tags for small values.
     */
    public static ShortTag valueOf(short value) { return new ShortTag(value); }
    public Number getAsNumber() { return value; }
    public byte getId() { return TAG_SHORT; }
    public void write(DataOutput out) throws IOException { out.writeShort(value); }
}
