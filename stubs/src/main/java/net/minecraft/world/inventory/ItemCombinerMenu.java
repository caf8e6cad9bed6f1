// Stand-in for Minecraft 1.21.1's ItemCombinerMenu: input slots feeding a computed result slot, plus the player inventory.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.ItemStack;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    private static final int INVENTORY_SLOTS = 27;
    protected final ContainerLevelAccess access;
    protected final Player player;
    protected final Container inputSlots;
    private final List<Integer> inputSlotIndexes;
    protected final ResultContainer resultSlots = new ResultContainer();
    private final int resultSlotIndex;

    public ItemCombinerMenu(MenuType<?> type, int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(type, containerId);
        this.access = access;
        this.player = inventory.player;
        ItemCombinerMenuSlotDefinition definition = createInputSlotDefinitions();
        this.inputSlots = createContainer(definition.getNumOfInputSlots());
        this.inputSlotIndexes = definition.getInputSlotIndexes();
        this.resultSlotIndex = definition.getResultSlotIndex();
        for (ItemCombinerMenuSlotDefinition.SlotDefinition def : definition.getSlots()) {
            addSlot(new Slot(inputSlots, def.slotIndex(), def.x(), def.y()) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return def.mayPlace().test(stack);
                }
            });
        }
        ItemCombinerMenuSlotDefinition.SlotDefinition result = definition.getResultSlot();
        addSlot(new Slot(resultSlots, result.slotIndex(), result.x(), result.y()) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return ItemCombinerMenu.this.mayPickup(player, hasItem());
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                ItemCombinerMenu.this.onTake(player, stack);
            }
        });
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 9; j++) addSlot(new Slot(inventory, j + i * 9 + 9, 8 + j * 18, 84 + i * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
    }

    protected abstract ItemCombinerMenuSlotDefinition createInputSlotDefinitions();

    public abstract void createResult();

    protected abstract boolean mayPickup(Player player, boolean hasStack);

    protected abstract void onTake(Player player, ItemStack stack);

    /**
     * Every block is accepted here, whereas Minecraft leaves isValidBlock abstract for each
     * subclass, so a subclass that does not override it keeps stillValid true for any block in
     * reach.
     */
    protected boolean isValidBlock(net.minecraft.world.level.block.state.BlockState state) {
        return true;
    }

    private SimpleContainer createContainer(int size) {
        return new SimpleContainer(size) {
            @Override
            public void setChanged() {
                super.setChanged();
                ItemCombinerMenu.this.slotsChanged(this);
            }
        };
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputSlots) createResult();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        access.execute((level, pos) -> clearContainer(player, inputSlots));
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> isValidBlock(level.getBlockState(pos)) && player.canInteractWithBlock(pos, 4.0), true);
    }

    protected boolean canMoveIntoInputSlots(ItemStack stack) {
        return true;
    }

    protected int getSlotToQuickMoveTo(ItemStack stack) {
        return inputSlots.isEmpty() ? 0 : inputSlotIndexes.get(0);
    }

    private int getInventorySlotStart() {
        return resultSlotIndex + 1;
    }

    private int getInventorySlotEnd() {
        return getInventorySlotStart() + INVENTORY_SLOTS;
    }

    private int getUseRowEnd() {
        return getInventorySlotEnd() + 9;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int invStart = getInventorySlotStart(), invEnd = getInventorySlotEnd(), useEnd = getUseRowEnd();
        if (index == resultSlotIndex) {
            if (!moveItemStackTo(stack, invStart, useEnd, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
        } else if (inputSlotIndexes.contains(index)) {
            if (!moveItemStackTo(stack, invStart, useEnd, false)) return ItemStack.EMPTY;
        } else if (canMoveIntoInputSlots(stack) && index >= invStart && index < useEnd) {
            int target = getSlotToQuickMoveTo(original);
            if (!moveItemStackTo(stack, target, resultSlotIndex, false)) return ItemStack.EMPTY;
        } else if (index >= invStart && index < invEnd) {
            if (!moveItemStackTo(stack, invEnd, useEnd, false)) return ItemStack.EMPTY;
        } else if (index >= invEnd && index < useEnd && !moveItemStackTo(stack, invStart, invEnd, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }
}
