package soldavan.cost;

import net.minecraft.world.item.crafting.Ingredient;

/** One line of the composed cost: an ingredient, its count with the leaf-count scale already applied, and its canonical key. */
public record CostLine(Ingredient ingredient, long count, String key) {}
