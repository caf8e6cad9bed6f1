// Stand-in for Minecraft 1.21.1's ResultContainer: a one-slot output remembering the recipe used.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class ResultContainer implements Container {
    private ItemStack item = ItemStack.EMPTY;
    private RecipeHolder<?> recipeUsed;

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public ItemStack getItem(int slot) {
        return item;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return removeItemNoUpdate(slot);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack taken = item;
        item = ItemStack.EMPTY;
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        item = stack;
    }

    @Override
    public void clearContent() {
        item = ItemStack.EMPTY;
    }

    /**
     * Only stores the recipe; Minecraft's ResultContainer also exposes it through getRecipeUsed
     * and awards it to players.
     */
    public void setRecipeUsed(RecipeHolder<?> recipe) {
        recipeUsed = recipe;
    }
}
