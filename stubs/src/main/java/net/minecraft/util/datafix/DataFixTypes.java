// Stand-in for Minecraft 1.21.1's DataFixTypes: the stand-in's data is always current, so updating returns the tag unchanged.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;
import net.minecraft.nbt.CompoundTag;

public enum DataFixTypes {
    LEVEL, PLAYER, CHUNK, SAVED_DATA_COMMAND_STORAGE;

    public CompoundTag updateToCurrentVersion(DataFixer fixer, CompoundTag tag, int fromVersion) { return tag; }
}
