// Stand-in for Minecraft 1.21.1's ByteTag: a byte NBT value.
package net.minecraft.nbt;

import java.io.*;

public final class ByteTag extends NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0), ONE = new ByteTag((byte) 1);

    public static ByteTag valueOf(boolean v) { return v ? ONE : ZERO; }
    private final byte value;

    private ByteTag(byte value) { this.value = value; }
    /**
     * Makes a new tag on each call, where Minecraft returns a cached one.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }
    public Number getAsNumber() { return value; }
    public byte getId() { return TAG_BYTE; }
    public void write(DataOutput out) throws IOException { out.writeByte(value); }
}
