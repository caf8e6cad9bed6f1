// Stand-in for Minecraft 1.21.1's Vec3i: an immutable integer 3D vector.
package net.minecraft.core;

public class Vec3i {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public double distSqr(Vec3i o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public int distManhattan(Vec3i o) { return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z); }

    public String toShortString() { return x + ", " + y + ", " + z; }

    @Override public boolean equals(Object o) { return this == o || o instanceof Vec3i v && x == v.x && y == v.y && z == v.z; }

    @Override public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
