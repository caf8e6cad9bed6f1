/*
 * Sends a mob's equipment through SlotHooks. The results of getItemBySlot and getArmorSlots are
 * replaced by what SlotHooks returns for this mob. setItemSlot lets SlotHooks.write handle the
 * incoming stack first.
 */
package soldavan.mixin.family;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import soldavan.platform.SlotHooks;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The projection on a mob. */
@Mixin(Mob.class)
public abstract class MobSlotsMixin {

	@ModifyReturnValue(method = "getItemBySlot", at = @At("RETURN"))
	private ItemStack soldavan$smartSlot(ItemStack stored, EquipmentSlot slot) {
		return SlotHooks.read((Mob) (Object) this, slot, stored);
	}

	@ModifyReturnValue(method = "getArmorSlots", at = @At("RETURN"))
	private Iterable<ItemStack> soldavan$smartArmorSlots(Iterable<ItemStack> stored) {
		return SlotHooks.armorView((Mob) (Object) this, stored);
	}

	@Inject(method = "setItemSlot", at = @At("HEAD"), cancellable = true)
	private void soldavan$writeBack(EquipmentSlot slot, ItemStack incoming, CallbackInfo ci) {
		// A true result cancels at HEAD, so none of the vanilla store runs. A false result leaves
		// the mob's own slot to be written as usual.
		if (SlotHooks.write((Mob) (Object) this, slot, incoming)) ci.cancel();
	}

}
