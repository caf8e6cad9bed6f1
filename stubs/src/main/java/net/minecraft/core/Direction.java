// Stand-in for Minecraft 1.21.1's Direction: the six block faces.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    @Override public String getSerializedName() { return getName(); }
}
