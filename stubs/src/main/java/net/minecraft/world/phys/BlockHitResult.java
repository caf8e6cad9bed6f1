// Stand-in for Minecraft 1.21.1's BlockHitResult: a ray hit on a block face.
package net.minecraft.world.phys;

import net.minecraft.core.*;

/**
 * Lacks Minecraft's getDirection and isInside getters.
 */
public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        super(location);
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }
}
