// Stand-in for Minecraft 1.21.1's HitResult: where a ray hit.
package net.minecraft.world.phys;

/**
 * Lacks Minecraft's getType and getLocation.
 */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public enum Type { MISS, BLOCK, ENTITY }
}
