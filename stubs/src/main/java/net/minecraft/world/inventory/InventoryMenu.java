// Stand-in for Minecraft 1.21.1's InventoryMenu: the player's own menu (2x2 grid, armour, main, hotbar, offhand).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final int RESULT_SLOT = 0;
    public static final int INV_SLOT_START = 9;
    public static final int USE_ROW_SLOT_START = 36;
    public static final int USE_ROW_SLOT_END = 45;
    public static final int SHIELD_SLOT = 45;
    private static final EquipmentSlot[] ARMOR_ORDER = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private final SimpleContainer craftSlots = new SimpleContainer(4);
    private final ResultContainer resultSlots = new ResultContainer();
    public final boolean active;
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.active = active;
        this.owner = owner;
        // This is a plain Slot that only refuses placement, while Minecraft uses a ResultSlot fed
        // by the crafting grid, so here taking the result neither crafts nor uses up ingredients,
        // and changing the grid computes no result.
        addSlot(new Slot(resultSlots, 0, 154, 28) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++) addSlot(new Slot(craftSlots, j + i * 2, 98 + j * 18, 18 + i * 18));
        for (int i = 0; i < 4; i++) {
            EquipmentSlot equipmentSlot = ARMOR_ORDER[i];
            // Unlike Minecraft's ArmorSlot, mayPickup is not overridden, so items with the
            // prevent-armour-change effect, such as binding, can still be taken off.
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override
                public int getMaxStackSize() {
                    return 1;
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return owner.getEquipmentSlotForItem(stack) == equipmentSlot;
                }
            });
        }
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 9; j++) addSlot(new Slot(inventory, j + (i + 1) * 9, 8 + j * 18, 84 + i * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        resultSlots.clearContent();
        if (!player.level().isClientSide()) clearContainer(player, craftSlots);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        EquipmentSlot target = player.getEquipmentSlotForItem(original);
        boolean moved;
        // Minecraft also calls onQuickCraft for the result slot and drops whatever is left over
        // after the move.
        if (index == RESULT_SLOT) moved = moveItemStackTo(stack, INV_SLOT_START, SHIELD_SLOT + 1, true);
        else if (index < INV_SLOT_START) moved = moveItemStackTo(stack, INV_SLOT_START, SHIELD_SLOT + 1, false);
        else if (target.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && !slots.get(8 - target.getIndex()).hasItem())
            moved = moveItemStackTo(stack, 8 - target.getIndex(), 9 - target.getIndex(), false);
        else if (target == EquipmentSlot.OFFHAND && !slots.get(SHIELD_SLOT).hasItem())
            moved = moveItemStackTo(stack, SHIELD_SLOT, SHIELD_SLOT + 1, false);
        else if (index < USE_ROW_SLOT_START) moved = moveItemStackTo(stack, USE_ROW_SLOT_START, USE_ROW_SLOT_END, false);
        else if (index < USE_ROW_SLOT_END) moved = moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_START, false);
        else moved = moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY, original);
        else slot.setChanged();
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }
}
