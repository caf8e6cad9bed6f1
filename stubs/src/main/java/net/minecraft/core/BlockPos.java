// Stand-in for Minecraft 1.21.1's BlockPos: an immutable block position.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos containing(double x, double y, double z) { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }

    public BlockPos above() { return offset(0, 1, 0); }

    public BlockPos below() { return offset(0, -1, 0); }

    public BlockPos immutable() { return this; }
}
