// Stand-in for Minecraft 1.21.1's ItemCombinerMenuSlotDefinition: input slot positions and filters plus the result slot.
package net.minecraft.world.inventory;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;

public class ItemCombinerMenuSlotDefinition {
    private final List<SlotDefinition> slots;
    private final SlotDefinition resultSlot;

    ItemCombinerMenuSlotDefinition(List<SlotDefinition> slots, SlotDefinition resultSlot) {
        if (slots.isEmpty() || resultSlot == null) throw new IllegalArgumentException("Need to define both input slots and result slot");
        this.slots = slots;
        this.resultSlot = resultSlot;
    }

    public static Builder create() {
        return new Builder();
    }

    public List<SlotDefinition> getSlots() {
        return slots;
    }

    public int getNumOfInputSlots() {
        return slots.size();
    }

    public SlotDefinition getResultSlot() {
        return resultSlot;
    }

    /**
     * Returns the number of input slots, unlike Minecraft, which returns the result slot's own
     * index; the two agree only when that index equals the input count, as in smithing (3).
     */
    public int getResultSlotIndex() {
        return slots.size();
    }

    public List<Integer> getInputSlotIndexes() {
        return slots.stream().map(SlotDefinition::slotIndex).toList();
    }

    public record SlotDefinition(int slotIndex, int x, int y, Predicate<ItemStack> mayPlace) {
    }

    public static class Builder {
        private final List<SlotDefinition> slots = new ArrayList<>();
        private SlotDefinition resultSlot;

        public Builder withSlot(int slotIndex, int x, int y, Predicate<ItemStack> mayPlace) {
            slots.add(new SlotDefinition(slotIndex, x, y, mayPlace));
            return this;
        }

        public Builder withResultSlot(int slotIndex, int x, int y) {
            resultSlot = new SlotDefinition(slotIndex, x, y, stack -> false);
            return this;
        }

        public ItemCombinerMenuSlotDefinition build() {
            return new ItemCombinerMenuSlotDefinition(slots, resultSlot);
        }
    }
}
