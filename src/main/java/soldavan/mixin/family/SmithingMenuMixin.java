/*
 * Lets a fusion sit in a smithing table's base slot and produces its result through
 * FusionSmithing. Both slot placement and shift-click test the base with
 * FusionSmithing.acceptsBase. When the base is a fusion, createResult fills the result slot and
 * selectedRecipe from FusionSmithing.apply, on a server level only, and mayPickup judges whether
 * it can be taken. Otherwise both methods run vanilla code.
 */
package soldavan.mixin.family;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import soldavan.fusion.FusionTree;
import soldavan.mixin.ItemCombinerMenuAccessor;
import soldavan.smithing.FusionSmithing;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Smithing with a fusion in the base slot. When the base is a fusion, the result is computed by
 * {@link FusionSmithing} instead of the vanilla recipe lookup.
 */
@Mixin(SmithingMenu.class)
public abstract class SmithingMenuMixin {

	@Shadow @Final private Level level;
	/**
	 * Shared with mayPickup: createResult sets it to the fusion recipe or leaves it null, and
	 * mayPickup allows taking a fusion result only when it is set.
	 */
	@Shadow private RecipeHolder<SmithingRecipe> selectedRecipe;

	// Lets fusions into the base slot.
	@ModifyArg(
			method = "createInputSlotDefinitions",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/inventory/ItemCombinerMenuSlotDefinition$Builder;withSlot(IIILjava/util/function/Predicate;)Lnet/minecraft/world/inventory/ItemCombinerMenuSlotDefinition$Builder;", ordinal = 1),
			index = 3
	)
	private Predicate<ItemStack> soldavan$baseAcceptsFusions(Predicate<ItemStack> original) {
		// Ordinal 1 picks the second withSlot call and index 3 its predicate. The vanilla
		// predicate is passed to acceptsBase so it can still be consulted.
		return stack -> FusionSmithing.acceptsBase(original, stack);
	}

	// Shift-click also treats fusions as base ingredients.
	@WrapOperation(
			method = "findSlotMatchingIngredient",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/crafting/SmithingRecipe;isBaseIngredient(Lnet/minecraft/world/item/ItemStack;)Z")
	)
	private static boolean soldavan$shiftClickFusion(SmithingRecipe recipe, ItemStack stack, Operation<Boolean> original) {
		// The vanilla recipe test is wrapped as a predicate, which gives acceptsBase the same
		// shape of argument as in the slot definition.
		return FusionSmithing.acceptsBase(candidate -> original.call(recipe, candidate), stack);
	}

	@Inject(method = "createResult", at = @At("HEAD"), cancellable = true)
	private void soldavan$smithFusion(CallbackInfo ci) {
		var menu = (ItemCombinerMenuAccessor) this;
		Container inputs = menu.soldavan$inputSlots();
		ItemStack base = inputs.getItem(SmithingMenu.BASE_SLOT);
		if (!FusionTree.isFusion(base)) return;

		ResultContainer results = menu.soldavan$resultSlots();
		// Cleared before computing, so no result from earlier inputs survives when apply yields
		// nothing or the level is a client one.
		results.setRecipeUsed(null);
		results.setItem(0, ItemStack.EMPTY);
		selectedRecipe = null;
		if (level instanceof ServerLevel serverLevel)
			FusionSmithing.apply(inputs.getItem(SmithingMenu.TEMPLATE_SLOT), base, inputs.getItem(SmithingMenu.ADDITIONAL_SLOT), serverLevel).ifPresent(upgrade -> {
				this.selectedRecipe = upgrade.recipe();
				results.setRecipeUsed(upgrade.recipe());
				results.setItem(0, upgrade.result());
			});
		// Cancelled for every fusion base, even when there is no result, so vanilla recipe lookup
		// never runs on one.
		ci.cancel();
	}

	@Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
	private void soldavan$takeFusionResult(Player player, boolean hasStack, CallbackInfoReturnable<Boolean> cir) {
		var menu = (ItemCombinerMenuAccessor) this;
		// A non-fusion base sets no return value, which leaves the decision to vanilla mayPickup.
		if (FusionTree.isFusion(menu.soldavan$inputSlots().getItem(SmithingMenu.BASE_SLOT)))
			cir.setReturnValue(selectedRecipe != null && !menu.soldavan$resultSlots().getItem(0).isEmpty());
	}

}
