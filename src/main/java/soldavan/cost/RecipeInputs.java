/*
 * Reduces a recipe to its result item, its result count and its non-empty ingredients, and turns
 * an ingredient into a text key built from its tag names and item ids. RecipeCostIndex uses read()
 * to choose recipes and key() to count repeated ingredients. Because of this, two ingredients
 * listing the same tags and items give one key whatever their order.
 */
package soldavan.cost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

/**
 * What a recipe makes and takes, and the canonical key of an ingredient, so that equal
 * ingredients merge into one cost line.
 */
public final class RecipeInputs {
    private RecipeInputs() {}

    /** A readable recipe: its result item and count, and its non-empty ingredients (one per occurrence). */
    public record Read(Item result, int count, List<Ingredient> ingredients) {}

    /** A tag as {@code #namespace:path}, items as their ids; the parts sorted, so equal ingredients give equal keys. */
    public static String key(Ingredient ingredient) {
        List<String> parts = new ArrayList<>();
        for (Ingredient.Value value : ingredient.getValues()) {
            if (value instanceof Ingredient.TagValue tag) {
                parts.add("#" + tag.tag().location());
            } else {
                // A value that is not a tag contributes the registry id of every stack it lists.
                for (ItemStack stack : value.getItems()) parts.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            }
        }
        // Duplicates are removed, the parts are sorted and then joined with a bar. For example, an
        // ingredient of diamond and emerald gives minecraft:diamond|minecraft:emerald whichever
        // order it lists them in.
        return parts.stream().distinct().sorted().collect(Collectors.joining("|"));
    }

    /** The distinct items the ingredient accepts, in order. */
    public static List<Item> items(Ingredient ingredient) {
        // Distinct keeps the first appearance of each item, so the list follows the ingredient's
        // own item order.
        return Arrays.stream(ingredient.getItems()).map(ItemStack::getItem).distinct().toList();
    }

    /** Empty when the recipe has no result item or no ingredients. */
    public static Optional<Read> read(Recipe<?> recipe, HolderLookup.Provider registries) {
        ItemStack result = recipe.getResultItem(registries);
        // Empty ingredients are dropped, so every entry left is one real occurrence that the cost
        // counting tallies.
        List<Ingredient> ingredients = recipe.getIngredients().stream().filter(i -> !i.isEmpty()).toList();
        if (result.isEmpty() || ingredients.isEmpty()) return Optional.empty();
        return Optional.of(new Read(result.getItem(), result.getCount(), ingredients));
    }
}
