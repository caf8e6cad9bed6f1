/*
 * Abstract menu base that passes the menu type and id to AbstractContainerMenu and adds a helper
 * that lays out the player's inventory in the usual grid. addSlot appends slots, so a subclass
 * decides where the inventory's menu slot indices start by when it calls the helper.
 */
package soldavan.platform;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

/**
 * Version-specific base of the mod's menus: the 1.21.1 veneer for the player-inventory slot
 * helper that later vanilla versions provide.
 */
public abstract class ContainerMenuBase extends AbstractContainerMenu {
    protected ContainerMenuBase(MenuType<?> type, int containerId) {
        super(type, containerId);
    }

    /** The 27 main slots (inventory 9 to 35, three rows of nine from y), then the hotbar (0 to 8) at y + 58. */
    protected void addStandardInventorySlots(Inventory inventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Slots are spaced 18 pixels apart and map to inventory index 9 + row * 9 +
                // column; for example, row 2, column 0 is index 27 at (x, y + 36).
                addSlot(new Slot(inventory, 9 + row * 9 + column, x + column * 18, y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // The hotbar sits at y + 58: three rows of 18 end at y + 54, which leaves a 4-pixel
            // gap.
            addSlot(new Slot(inventory, column, x + column * 18, y + 58));
        }
    }
}
