package soldavan.slots;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Per-entity slot state of Smart Slots.
 */
public interface SlotState {
	/** The raw item at {@code slot}. */
	ItemStack soldavan$raw(EquipmentSlot slot);

	/** Sets the raw item at {@code slot}. */
	void soldavan$setRaw(EquipmentSlot slot, ItemStack stack);

	/** The leaf stack currently shown at {@code slot}, or {@code null} if no leaf is shown here. */
	@Nullable ItemStack soldavan$shownLeaf(EquipmentSlot slot);

	/**
	 * The owner of the leaf currently shown at {@code slot}, or {@code null} if there is none.
	 */
	@Nullable String soldavan$shownTo(EquipmentSlot slot);

	/**
	 * Sets {@code stack} as the leaf shown in the slot, attributed to {@code owner}.
	 */
	void soldavan$setShown(EquipmentSlot slot, ItemStack stack, String owner);
}
