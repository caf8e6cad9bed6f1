// Stand-in for Minecraft 1.21.1's player Inventory: 36 main slots, 4 armour slots (36-39) and the offhand (40).
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.*;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments;
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.compartments = List.of(items, armor, offhand);
        this.player = player;
    }

    public static boolean isHotbarSlot(int index) {
        return index >= 0 && index < 9;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    private boolean hasRemainingSpaceForItem(ItemStack dest, ItemStack stack) {
        return !dest.isEmpty() && ItemStack.isSameItemSameComponents(dest, stack) && dest.isStackable()
                && dest.getCount() < getMaxStackSize(dest);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }

    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot >= 0) {
                ItemStack dest = getItem(slot);
                int n = Math.min(stack.getCount(), getMaxStackSize(dest) - dest.getCount());
                dest.grow(n);
                stack.shrink(n);
                continue;
            }
            slot = getFreeSlot();
            if (slot < 0) break;
            setItem(slot, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
        }
        setChanged();
        // Keeps a creative player's leftover, so a full creative inventory returns false, whereas
        // Minecraft voids the rest and returns true.
        return stack.getCount() < before;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        // Sends no slot update packets, whereas Minecraft sends one to a server player for each
        // slot it fills.
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }

    private NonNullList<ItemStack> compartmentOf(int[] index) {
        for (NonNullList<ItemStack> list : compartments) {
            if (index[0] < list.size()) return list;
            index[0] -= list.size();
        }
        return null;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        int[] i = {slot};
        NonNullList<ItemStack> list = compartmentOf(i);
        if (list == null || list.get(i[0]).isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = list.get(i[0]).split(amount);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> list = compartmentOf(i);
        if (list == null) return ItemStack.EMPTY;
        ItemStack stack = list.get(i[0]);
        list.set(i[0], ItemStack.EMPTY);
        return stack;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) return items.get(slot);
        if (slot >= INVENTORY_SIZE && slot < INVENTORY_SIZE + 4) return armor.get(slot - INVENTORY_SIZE);
        return slot == SLOT_OFFHAND ? offhand.get(0) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) items.set(slot, stack);
        else if (slot >= INVENTORY_SIZE && slot < INVENTORY_SIZE + 4) armor.set(slot - INVENTORY_SIZE, stack);
        else if (slot == SLOT_OFFHAND) offhand.set(0, stack);
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments)
            for (ItemStack stack : list) if (!stack.isEmpty()) return false;
        return true;
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    @Override
    public boolean stillValid(Player player) {
        // Ignores the given player, whereas Minecraft also requires that player to be within reach
        // of this inventory's owner.
        return !this.player.isRemoved();
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) list.clear();
    }

    public void tick() {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) stack.inventoryTick(player.level(), player, i, selected == i);
            }
    }

    public ListTag save(ListTag out) {
        saveList(out, items, 0);
        saveList(out, armor, 100);
        saveList(out, offhand, 150);
        return out;
    }

    private void saveList(ListTag out, NonNullList<ItemStack> list, int base) {
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = list.get(i);
            if (stack.isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putByte("Slot", (byte) (base + i));
            out.add(stack.save(player.registryAccess(), entry));
        }
    }

    public void load(ListTag in) {
        clearContent();
        for (int i = 0; i < in.size(); i++) {
            CompoundTag entry = in.getCompound(i);
            int slot = entry.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parse(player.registryAccess(), entry).orElse(ItemStack.EMPTY);
            if (slot < items.size()) items.set(slot, stack);
            else if (slot >= 100 && slot < 100 + armor.size()) armor.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + offhand.size()) offhand.set(slot - 150, stack);
        }
    }
}
