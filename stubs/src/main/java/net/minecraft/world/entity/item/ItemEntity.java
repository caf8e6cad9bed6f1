// Stand-in for Minecraft 1.21.1's ItemEntity: a dropped stack with age, lifespan and pickup delay.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private static final int INFINITE_LIFETIME = -32768;
    private ItemStack item;
    private int age;
    private int pickupDelay;
    public int lifespan = 6000;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        super(level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        this.item = stack;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setUnlimitedLifetime() {
        age = INFINITE_LIFETIME;
    }

    public void setNoPickUpDelay() {
        pickupDelay = 0;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        Vec3 motion = getDeltaMovement();
        double nx = getX() + motion.x, ny = getY() + motion.y, nz = getZ() + motion.z;
        BlockPos at = new BlockPos((int) Math.floor(nx), (int) Math.floor(ny), (int) Math.floor(nz));
        // Simple motion with no collision, fluids or merging, whereas Minecraft moves through
        // Entity.move and merges nearby stacks.
        if (motion.y < 0 && !level().getBlockState(at).isAir()) {
            setPos(nx, at.getY() + 1.0, nz);
            setDeltaMovement(motion.x * 0.5, 0.0, motion.z * 0.5);
        } else {
            setPos(nx, ny, nz);
            setDeltaMovement(motion.x * 0.98, (motion.y - 0.04) * 0.98, motion.z * 0.98);
        }
        if (age != INFINITE_LIFETIME) age++;
        // Discards outright, whereas NeoForge first posts an expire event that can extend the
        // lifespan.
        if (!level().isClientSide() && age != INFINITE_LIFETIME && age >= lifespan) discard();
    }
}
