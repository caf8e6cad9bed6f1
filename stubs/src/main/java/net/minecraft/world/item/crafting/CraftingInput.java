// Stand-in for Minecraft 1.21.1's CraftingInput: a crafting grid trimmed to its occupied rectangle.
package net.minecraft.world.item.crafting;

import java.util.*;
import net.minecraft.world.item.ItemStack;

public final class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());
    private final int width;
    private final int height;
    private final List<ItemStack> items;
    private final int ingredientCount;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
        this.ingredientCount = (int) items.stream().filter(s -> !s.isEmpty()).count();
    }

    @Override public ItemStack getItem(int index) { return items.get(index); }

    public ItemStack getItem(int x, int y) { return items.get(x + y * width); }

    @Override public int size() { return items.size(); }

    @Override public boolean isEmpty() { return ingredientCount == 0; }

    public int width() { return width; }

    public int height() { return height; }

    public int ingredientCount() { return ingredientCount; }
}
