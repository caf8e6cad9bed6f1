package soldavan.cost;

import java.util.List;

import net.minecraft.world.item.crafting.Ingredient;

/**
 * One piece's unscaled cost: the ingredient lines before the leaf-count scale, and its experience
 * level cost.
 */
public record BaseCost(List<BaseLine> lines, int xpLevels) {
    /** One ingredient line: the ingredient, its unscaled count, and its canonical key. */
    public record BaseLine(Ingredient ingredient, double count, String key) {}
}
