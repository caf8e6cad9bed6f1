// Stand-in for Minecraft 1.21.1's MenuConstructor: builds a menu for a player.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.*;

@FunctionalInterface
public interface MenuConstructor {
    AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
