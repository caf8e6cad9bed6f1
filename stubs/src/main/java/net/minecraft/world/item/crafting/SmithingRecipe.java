// Stand-in for Minecraft 1.21.1's SmithingRecipe: a recipe of the smithing table.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public interface SmithingRecipe extends Recipe<SmithingRecipeInput> {
    boolean isTemplateIngredient(ItemStack stack);

    boolean isBaseIngredient(ItemStack stack);

    boolean isAdditionIngredient(ItemStack stack);

    @Override default RecipeType<?> getType() { return RecipeType.SMITHING; }
}
