// Stand-in for Minecraft 1.21.1's PlayerEnderChestContainer: the player's 27-slot ender chest.
package net.minecraft.world.inventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.*;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() {
        super(27);
    }

    public void fromTag(ListTag list, HolderLookup.Provider registries) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getByte("Slot") & 255;
            if (slot < getContainerSize()) setItem(slot, ItemStack.parse(registries, entry).orElse(ItemStack.EMPTY));
        }
    }

    public ListTag createTag(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putByte("Slot", (byte) i);
            list.add(stack.save(registries, entry));
        }
        return list;
    }
}
