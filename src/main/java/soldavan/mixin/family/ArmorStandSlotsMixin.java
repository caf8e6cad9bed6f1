/*
 * Sends an armor stand's equipment reads and writes through SlotHooks. The stacks that
 * getItemBySlot and getArmorSlots return are handed to SlotHooks along with the stand, and
 * SlotHooks decides what callers see. Before setItemSlot runs, the incoming stack is offered to
 * SlotHooks.write.
 */
package soldavan.mixin.family;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import soldavan.platform.SlotHooks;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The projection on an armor stand. */
@Mixin(ArmorStand.class)
public abstract class ArmorStandSlotsMixin {

	@ModifyReturnValue(method = "getItemBySlot", at = @At("RETURN"))
	private ItemStack soldavan$smartSlot(ItemStack stored, EquipmentSlot slot) {
		return SlotHooks.read((ArmorStand) (Object) this, slot, stored);
	}

	@ModifyReturnValue(method = "getArmorSlots", at = @At("RETURN"))
	private Iterable<ItemStack> soldavan$smartArmorSlots(Iterable<ItemStack> stored) {
		return SlotHooks.armorView((ArmorStand) (Object) this, stored);
	}

	@Inject(method = "setItemSlot", at = @At("HEAD"), cancellable = true)
	private void soldavan$writeBack(EquipmentSlot slot, ItemStack incoming, CallbackInfo ci) {
		// Cancelling at HEAD skips the whole vanilla body, so the stack reaches the stand's own
		// storage only when write returns false.
		if (SlotHooks.write((ArmorStand) (Object) this, slot, incoming)) ci.cancel();
	}

}
