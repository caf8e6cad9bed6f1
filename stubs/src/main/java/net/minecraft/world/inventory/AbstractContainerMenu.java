// Stand-in for Minecraft 1.21.1's AbstractContainerMenu: slots, cursor stack, click handling and remote synchronisation.
package net.minecraft.world.inventory;

import java.util.*;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    private static final int CHARITABLE = 0, GREEDY = 1, CLONE = 2, START = 0, CONTINUE = 1, END = 2;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private final MenuType<?> menuType;
    public final int containerId;
    private int stateId;
    private int quickcraftType = -1;
    private int quickcraftStatus;
    private final Set<Slot> quickcraftSlots = new LinkedHashSet<>();
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        remoteDataSlots.add(0);
        return dataSlot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        for (int i = 0; i < slots.size(); i++) lastSlots.set(i, slots.get(i).getItem().copy());
        remoteCarried = carried.copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = dataSlots.get(i).get();
            remoteDataSlots.set(i, data[i]);
        }
        if (synchronizer != null) synchronizer.sendInitialData(this, copyOf(lastSlots), remoteCarried.copy(), data);
    }

    private static NonNullList<ItemStack> copyOf(List<ItemStack> stacks) {
        NonNullList<ItemStack> out = NonNullList.create();
        for (ItemStack stack : stacks) out.add(stack.copy());
        return out;
    }

    /**
     * Only the synchronizer is told of changes here: this stub keeps no ContainerListener list,
     * whereas in Minecraft broadcastChanges also calls each listener's slotChanged and
     * dataChanged, so nothing else sees slot or data updates.
     */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), current)) {
                ItemStack copy = current.copy();
                lastSlots.set(i, copy);
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, copy.copy());
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, remoteCarried.copy());
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int value = dataSlots.get(i).get();
            if (remoteDataSlots.get(i) != value) {
                remoteDataSlots.set(i, value);
                if (synchronizer != null) synchronizer.sendDataChange(this, i, value);
            }
        }
    }

    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
        this.stateId = stateId;
    }

    /**
     * Items past the last slot are skipped here, whereas Minecraft sets a slot for every item in
     * the list and fails when the list is longer than the menu.
     */
    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size() && i < slots.size(); i++) getSlot(i).set(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    /**
     * The carried stack is handed back for any player here; Minecraft does this only for a
     * ServerPlayer and tests hasDisconnected rather than isRemoved, so a client-side menu in this
     * stub also moves or drops the stack.
     */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            ItemStack stack = carried;
            carried = ItemStack.EMPTY;
            if (player.isAlive() && !player.isRemoved()) player.getInventory().placeItemBackInInventory(stack);
            else player.drop(stack, false);
        }
    }

    /**
     * Items are removed and returned for any player here; in Minecraft a living, connected player
     * that is not a ServerPlayer leaves the container untouched, and only a dead or disconnected
     * player has the items dropped.
     */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (stack.isEmpty()) continue;
            if (player.isAlive() && !player.isRemoved()) player.getInventory().placeItemBackInInventory(stack);
            else player.drop(stack, false);
        }
    }

    /**
     * Exceptions from doClick propagate unchanged; Minecraft wraps this call and rethrows a
     * ReportedException carrying a crash report of the click.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        doClick(slotId, button, clickType, player);
    }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
        if (clickType == ClickType.QUICK_CRAFT) {
            quickCraft(slotId, button, player);
        } else if (quickcraftStatus != 0) {
            resetQuickCraft();
        } else if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.isEmpty()) {
                    if (button == 0) {
                        player.drop(carried, true);
                        carried = ItemStack.EMPTY;
                    } else {
                        player.drop(carried.split(1), true);
                    }
                }
            } else if (clickType == ClickType.QUICK_MOVE) {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            } else {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                ItemStack inSlot = slot.getItem();
                ItemStack held = carried;
                // Minecraft first offers the click to overrideStackedOnOther on the carried stack
                // and overrideOtherStackedOnMe on the slotted one, as bundles use, and skips these
                // slot rules if either handles it; this stub never does.
                if (inSlot.isEmpty()) {
                    if (!held.isEmpty()) setCarried(slot.safeInsert(held, button == 0 ? held.getCount() : 1));
                } else if (slot.mayPickup(player)) {
                    if (held.isEmpty()) {
                        int n = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                        slot.tryRemove(n, Integer.MAX_VALUE, player).ifPresent(taken -> {
                            setCarried(taken);
                            slot.onTake(player, taken);
                        });
                    } else if (slot.mayPlace(held)) {
                        if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                            setCarried(slot.safeInsert(held, button == 0 ? held.getCount() : 1));
                        } else if (held.getCount() <= slot.getMaxStackSize(held)) {
                            setCarried(inSlot);
                            slot.setByPlayer(held);
                        }
                    } else if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                        slot.tryRemove(inSlot.getCount(), held.getMaxStackSize() - held.getCount(), player).ifPresent(taken -> {
                            held.grow(taken.getCount());
                            slot.onTake(player, taken);
                        });
                    }
                }
                slot.setChanged();
            }
        } else if (clickType == ClickType.SWAP && (button >= 0 && button < 9 || button == Inventory.SLOT_OFFHAND)) {
            if (slotId < 0) return;
            swap(slots.get(slotId), inventory, button, player);
        } else if (clickType == ClickType.CLONE && player.hasInfiniteMaterials() && carried.isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) setCarried(slot.getItem().copyWithCount(slot.getItem().getMaxStackSize()));
        } else if (clickType == ClickType.THROW && carried.isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            int n = button == 0 ? 1 : slot.getItem().getCount();
            player.drop(slot.safeTake(n, Integer.MAX_VALUE, player), true);
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0) {
            pickupAll(slots.get(slotId), button, player);
        }
    }

    private void swap(Slot slot, Inventory inventory, int button, Player player) {
        ItemStack source = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (source.isEmpty() && inSlot.isEmpty()) return;
        if (source.isEmpty()) {
            if (slot.mayPickup(player)) {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, inSlot);
            }
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(source)) {
                int max = slot.getMaxStackSize(source);
                if (source.getCount() > max) {
                    slot.setByPlayer(source.split(max));
                } else {
                    inventory.setItem(button, ItemStack.EMPTY);
                    slot.setByPlayer(source);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(source)) {
            int max = slot.getMaxStackSize(source);
            if (source.getCount() > max) {
                slot.setByPlayer(source.split(max));
                slot.onTake(player, inSlot);
                if (!inventory.add(inSlot)) player.drop(inSlot, true);
            } else {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(source);
                slot.onTake(player, inSlot);
            }
        }
    }

    private void pickupAll(Slot clicked, int button, Player player) {
        ItemStack held = carried;
        if (held.isEmpty() || clicked.hasItem() && clicked.mayPickup(player)) return;
        int start = button == 0 ? 0 : slots.size() - 1;
        int step = button == 0 ? 1 : -1;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = start; i >= 0 && i < slots.size() && held.getCount() < held.getMaxStackSize(); i += step) {
                Slot slot = slots.get(i);
                if (slot.hasItem() && canItemQuickReplace(slot, held, true) && slot.mayPickup(player)
                        && canTakeItemForPickAll(held, slot)) {
                    ItemStack stack = slot.getItem();
                    if (pass != 0 || stack.getCount() != stack.getMaxStackSize()) {
                        ItemStack taken = slot.safeTake(stack.getCount(), held.getMaxStackSize() - held.getCount(), player);
                        held.grow(taken.getCount());
                    }
                }
            }
        }
    }

    private void quickCraft(int slotId, int button, Player player) {
        int previous = quickcraftStatus;
        quickcraftStatus = getQuickcraftHeader(button);
        if ((previous != CONTINUE || quickcraftStatus != END) && previous != quickcraftStatus) {
            resetQuickCraft();
        } else if (carried.isEmpty()) {
            resetQuickCraft();
        } else if (quickcraftStatus == START) {
            quickcraftType = getQuickcraftType(button);
            if (isValidQuickcraftType(quickcraftType, player)) {
                quickcraftStatus = CONTINUE;
                quickcraftSlots.clear();
            } else {
                resetQuickCraft();
            }
        } else if (quickcraftStatus == CONTINUE) {
            if (slotId < 0 || slotId >= slots.size()) return;
            Slot slot = slots.get(slotId);
            if (canItemQuickReplace(slot, carried, true) && slot.mayPlace(carried)
                    && (quickcraftType == CLONE || carried.getCount() > quickcraftSlots.size()) && canDragTo(slot))
                quickcraftSlots.add(slot);
        } else if (quickcraftStatus == END) {
            if (!quickcraftSlots.isEmpty()) {
                if (quickcraftSlots.size() == 1) {
                    int single = quickcraftSlots.iterator().next().index;
                    int type = quickcraftType;
                    resetQuickCraft();
                    doClick(single, type, ClickType.PICKUP, player);
                    return;
                }
                ItemStack source = carried.copy();
                int remaining = carried.getCount();
                for (Slot slot : quickcraftSlots) {
                    if (canItemQuickReplace(slot, carried, true) && slot.mayPlace(carried)
                            && (quickcraftType == CLONE || carried.getCount() >= quickcraftSlots.size()) && canDragTo(slot)) {
                        int existing = slot.hasItem() ? slot.getItem().getCount() : 0;
                        int max = Math.min(source.getMaxStackSize(), slot.getMaxStackSize(source));
                        int n = Math.min(getQuickCraftPlaceCount(quickcraftSlots, quickcraftType, source) + existing, max);
                        remaining -= n - existing;
                        slot.setByPlayer(source.copyWithCount(n));
                    }
                }
                source.setCount(remaining);
                setCarried(source);
            }
            resetQuickCraft();
        } else {
            resetQuickCraft();
        }
    }

    protected void resetQuickCraft() {
        quickcraftStatus = 0;
        quickcraftSlots.clear();
    }

    public static int getQuickcraftType(int mask) {
        return mask >> 2 & 3;
    }

    public static int getQuickcraftHeader(int mask) {
        return mask & 3;
    }

    public static boolean isValidQuickcraftType(int type, Player player) {
        return type == CHARITABLE || type == GREEDY
                || type == CLONE && player.hasInfiniteMaterials();
    }

    public static int getQuickCraftPlaceCount(Set<Slot> slots, int type, ItemStack stack) {
        return switch (type) {
            case CHARITABLE -> stack.getCount() / slots.size();
            case GREEDY -> 1;
            default -> stack.getMaxStackSize();
        };
    }

    public static boolean canItemQuickReplace(Slot slot, ItemStack stack, boolean stackSizeMatters) {
        boolean empty = slot == null || !slot.hasItem();
        if (!empty && ItemStack.isSameItemSameComponents(stack, slot.getItem()))
            return slot.getItem().getCount() + (stackSizeMatters ? 0 : stack.getCount()) <= stack.getMaxStackSize();
        return empty;
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack current = slot.getItem();
                if (!current.isEmpty() && ItemStack.isSameItemSameComponents(stack, current)) {
                    int total = current.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(current);
                    if (total <= max) {
                        stack.setCount(0);
                        current.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (current.getCount() < max) {
                        stack.shrink(max - current.getCount());
                        current.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
