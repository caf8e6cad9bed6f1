/*
 * Hooks a player's equipment getters and setter. getItemBySlot and getArmorSlots return SlotHooks'
 * view built from the stored values. setItemSlot first asks SlotHooks.write and skips the vanilla
 * body when it returns true.
 */
package soldavan.mixin.family;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import soldavan.platform.SlotHooks;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The projection on a player; {@link SlotHooks} decides what each slot shows. */
@Mixin(Player.class)
public abstract class PlayerSlotsMixin {

	@ModifyReturnValue(method = "getItemBySlot", at = @At("RETURN"))
	private ItemStack soldavan$smartSlot(ItemStack stored, EquipmentSlot slot) {
		return SlotHooks.read((Player) (Object) this, slot, stored);
	}

	@ModifyReturnValue(method = "getArmorSlots", at = @At("RETURN"))
	private Iterable<ItemStack> soldavan$smartArmorSlots(Iterable<ItemStack> stored) {
		// getArmorSlots needs its own hook, since the iterable it builds is not passed through the
		// getItemBySlot hook above.
		return SlotHooks.armorView((Player) (Object) this, stored);
	}

	/**
	 * Injected at HEAD with cancellation, so a claimed write leaves the player's stored slot
	 * untouched by vanilla.
	 */
	@Inject(method = "setItemSlot", at = @At("HEAD"), cancellable = true)
	private void soldavan$writeBack(EquipmentSlot slot, ItemStack incoming, CallbackInfo ci) {
		if (SlotHooks.write((Player) (Object) this, slot, incoming)) ci.cancel();
	}

}
