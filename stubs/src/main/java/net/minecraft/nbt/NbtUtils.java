// Stand-in for Minecraft 1.21.1's NbtUtils: the data-version stamp of saved NBT.
package net.minecraft.nbt;

public final class NbtUtils {
    public static final int CURRENT_DATA_VERSION = 3955;

    private NbtUtils() {}
    public static int getDataVersion(CompoundTag tag, int dflt) { return tag.contains("DataVersion", Tag.TAG_ANY_NUMERIC) ? tag.getInt("DataVersion") : dflt; }
    public static CompoundTag addCurrentDataVersion(CompoundTag tag) { tag.putInt("DataVersion", CURRENT_DATA_VERSION); return tag; }
}
