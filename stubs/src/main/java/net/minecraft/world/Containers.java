// Stand-in for Minecraft 1.21.1's Containers: drops stacks into the level as item entities.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        // Positions are re-randomised per part and not floored, unlike vanilla's single floored
        // spot.
        while (!stack.isEmpty()) {
            ItemStack part = stack.split(level.random.nextInt(21) + 10);
            ItemEntity entity = new ItemEntity(level, x + 0.25 + level.random.nextDouble() * 0.5, y + 0.25 + level.random.nextDouble() * 0.5,
                    z + 0.25 + level.random.nextDouble() * 0.5, part, level.random.nextGaussian() * 0.05,
                    level.random.nextGaussian() * 0.05 + 0.2, level.random.nextGaussian() * 0.05);
            level.addFreshEntity(entity);
        }
    }
}
