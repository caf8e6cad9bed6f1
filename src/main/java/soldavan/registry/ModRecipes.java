package soldavan.registry;

import soldavan.dragon.ToggleableShapedRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipes {
	private ModRecipes() {}

	/**
	 * Only registers the instance that ToggleableShapedRecipe already holds. This is what lets
	 * recipes of type soldavan:toggleable_shaped load.
	 */
	public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
			DeferredRegister.create(Registries.RECIPE_SERIALIZER, "soldavan");

	/** Shaped recipe that can be toggled. */
	public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ToggleableShapedRecipe>>
			TOGGLEABLE_SHAPED = SERIALIZERS.register("toggleable_shaped", () -> ToggleableShapedRecipe.SERIALIZER);
}
