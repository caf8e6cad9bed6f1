package soldavan.mixin.family;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import soldavan.fusion.FusionEquipment;
import soldavan.platform.SlotHooks;
import soldavan.slots.SlotState;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Storage for {@link SlotState}: raw reads and writes of each equipment slot, bypassing the slot
 * hooks, and per slot the leaf last shown there and the mod id it was shown to.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntitySlotsMixin implements SlotState {

	/**
	 * Both arrays stay null until the first setShown. They are then allocated together, sized to
	 * the EquipmentSlot count and indexed by ordinal.
	 */
	@Unique
	private @Nullable ItemStack @Nullable [] soldavan$shownLeaf;
	@Unique
	private @Nullable String @Nullable [] soldavan$shownTo;

	/** A worn fusion whose leaves changed only in their data is no equipment change. */
	@ModifyReturnValue(method = "equipmentHasChanged", at = @At("RETURN"))
	private boolean soldavan$sameWornFusion(boolean changed, ItemStack oldItem, ItemStack newItem) {
		return changed && !FusionEquipment.sameWornFusion(oldItem, newItem);
	}

	@Override
	public ItemStack soldavan$raw(EquipmentSlot slot) {
		try {
			// Going through SlotHooks.raw skips the projection, so this returns the stored stack
			// and not what the slot shows.
			return SlotHooks.raw(() -> ((LivingEntity) (Object) this).getItemBySlot(slot));
		} catch (NullPointerException e) {
			// A read that fails counts as an empty slot.
			return ItemStack.EMPTY;
		}
	}

	@Override
	public void soldavan$setRaw(EquipmentSlot slot, ItemStack stack) {
		// The write happens before the shown entries are cleared.
		SlotHooks.raw(() -> { ((LivingEntity) (Object) this).setItemSlot(slot, stack); return null; });
		// Whatever was shown in this slot is gone, together with whom it was shown to.
		if (soldavan$shownLeaf != null) {
			// shownTo is non-null here because setShown always allocates both arrays together.
			soldavan$shownLeaf[slot.ordinal()] = null;
			soldavan$shownTo[slot.ordinal()] = null;
		}
	}

	@Override
	public @Nullable ItemStack soldavan$shownLeaf(EquipmentSlot slot) {
		return soldavan$shownLeaf == null ? null : soldavan$shownLeaf[slot.ordinal()];
	}

	@Override
	public @Nullable String soldavan$shownTo(EquipmentSlot slot) {
		return soldavan$shownTo == null ? null : soldavan$shownTo[slot.ordinal()];
	}

	@Override
	public void soldavan$setShown(EquipmentSlot slot, ItemStack leaf, String modId) {
		if (soldavan$shownLeaf == null || soldavan$shownTo == null) {
			// Allocated lazily on first use.
			soldavan$shownLeaf = new ItemStack[EquipmentSlot.values().length];
			soldavan$shownTo = new String[EquipmentSlot.values().length];
		}
		// A later call for the same slot overwrites the earlier leaf and mod id.
		soldavan$shownLeaf[slot.ordinal()] = leaf;
		soldavan$shownTo[slot.ordinal()] = modId;
	}

}
