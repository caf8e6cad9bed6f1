// Stand-in for NeoForge's ItemStackHandler: a plain list-backed IItemHandler.
package net.neoforged.neoforge.items;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * No change hook runs after setStackInSlot, insertItem or extractItem write a slot, unlike
 * NeoForge's ItemStackHandler, which calls onContentsChanged so that subclasses can react.
 */
public class ItemStackHandler implements IItemHandler {
    protected NonNullList<ItemStack> stacks;

    public ItemStackHandler(int size) { stacks = NonNullList.withSize(size, ItemStack.EMPTY); }

    public void setStackInSlot(int slot, ItemStack stack) { stacks.set(slot, stack); }

    @Override public int getSlots() { return stacks.size(); }

    @Override public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }

    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        ItemStack here = stacks.get(slot);
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        if (!here.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(here, stack)) return stack;
            limit -= here.getCount();
        }
        if (limit <= 0) return stack;
        int moved = Math.min(limit, stack.getCount());
        if (!simulate) {
            if (here.isEmpty()) stacks.set(slot, stack.copyWithCount(moved));
            else here.grow(moved);
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack here = stacks.get(slot);
        if (amount <= 0 || here.isEmpty()) return ItemStack.EMPTY;
        int out = Math.min(amount, Math.min(here.getCount(), here.getMaxStackSize()));
        ItemStack result = here.copyWithCount(out);
        if (!simulate) {
            if (out == here.getCount()) stacks.set(slot, ItemStack.EMPTY);
            else here.shrink(out);
        }
        return result;
    }

    @Override public int getSlotLimit(int slot) { return 99; }

    @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }
}
