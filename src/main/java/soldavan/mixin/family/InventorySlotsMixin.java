/*
 * Maps inventory indices 36 to 39 onto armor EquipmentSlots, so getItem answers through
 * SlotHooks.read and SlotHooks.write can claim setItem. The constructor's second NonNullList is
 * swapped for a SmartArmorList owned by the player being constructed. Every other index runs the
 * vanilla code unchanged.
 */
package soldavan.mixin.family;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import soldavan.platform.SlotHooks;
import soldavan.platform.SmartArmorList;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Routes the player's four armor inventory slots through the slot hooks. */
@Mixin(Inventory.class)
public abstract class InventorySlotsMixin {

	/**
	 * First inventory index of the armor range, which spans four indices, 36 to 39.
	 */
	private static final int ARMOR_START = 36;

	private static EquipmentSlot soldavan$armorSlot(int index) {
		if (!(index >= ARMOR_START && index < ARMOR_START + 4)) return null;
		// Returns null outside the range, or when no humanoid armor slot has the offset. For index
		// 38 the offset is 2, so the slot whose getIndex is 2 is picked.
		for (EquipmentSlot slot : EquipmentSlot.values())
			if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR
					&& slot.getIndex() == index - ARMOR_START) return slot;
		return null;
	}

	@Shadow @Final public Player player;
	@Shadow @Final public NonNullList<ItemStack> armor;

	@ModifyExpressionValue(
			method = "<init>",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/core/NonNullList;withSize(ILjava/lang/Object;)Lnet/minecraft/core/NonNullList;", ordinal = 1)
	)
	private NonNullList<ItemStack> soldavan$smartArmorList(NonNullList<ItemStack> original, @Local(argsOnly = true) Player owner) {
		// Only the size of the vanilla list is kept, so offsets 0 to 3 stay valid for the armor
		// lookups below.
		return new SmartArmorList(owner, original.size());
	}

	@Inject(method = "getItem", at = @At("HEAD"), cancellable = true)
	private void soldavan$smartSlot(int index, CallbackInfoReturnable<ItemStack> cir) {
		EquipmentSlot slot = soldavan$armorSlot(index);
		// Setting a return value at HEAD skips vanilla getItem. The stack stored at the same
		// offset is what read receives.
		if (slot != null) cir.setReturnValue(SlotHooks.read(player, slot, armor.get(index - ARMOR_START)));
	}

	@Inject(method = "setItem", at = @At("HEAD"), cancellable = true)
	private void soldavan$writeBack(int index, ItemStack incoming, CallbackInfo ci) {
		EquipmentSlot slot = soldavan$armorSlot(index);
		if (slot != null && SlotHooks.write(player, slot, incoming)) ci.cancel();
	}

}
