package soldavan.smithing;

import soldavan.fusion.FusionTree;
import soldavan.fusion.LiveFusion;
import soldavan.fusion.LiveFusionCache;
import soldavan.registry.ModComponents;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;

/**
 * Smithing Table support for fused armor. A fusion is accepted as base when the base predicate accepts it or one of its leaves. Two outcomes:
 * <ul>
 *   <li><b>Whole-tree</b> — a smithing recipe matches the fusion <i>as a whole</i> and yields a changed fusion of the same item.</li>
 *   <li><b>Component-wise</b> — a recipe matches a single <i>leaf</i>; that leaf is swapped for the recipe's result in a copy of the fusion.</li>
 * </ul>
 * Whole-tree always wins when both are possible. Pure read/compute; the caller mutates the slot.
 */
public final class FusionSmithing {

	/**
	 * Static helpers only; never instantiated.
	 */
	private FusionSmithing() {}

	/**
	 * {@code true} iff the template's base predicate would accept {@code stack} — either the stack itself matches, or it is a fusion
	 * with a matching leaf.
	 */
	public static boolean acceptsBase(Predicate<ItemStack> baseTest, ItemStack stack) {
		if (baseTest.test(stack)) return true;
		// A stack the predicate rejected and that has no leaves cannot match.
		if (!FusionTree.isFusion(stack)) return false;
		for (ItemStack leaf : FusionTree.leaves(stack))
			if (baseTest.test(leaf)) return true;
		return false;
	}

	/** A computed smithing upgrade. {@code recipe} is the smithing recipe that produced {@code result}. */
	public record Upgrade(ItemStack result, RecipeHolder<SmithingRecipe> recipe) {}

	/** Apply {@code template + fused + addition}. The returned upgrade is a copy; empty when no recipe applies. */
	public static Optional<Upgrade> apply(ItemStack template, ItemStack fused, ItemStack addition, ServerLevel level) {
		if (!FusionTree.isFusion(fused)) return Optional.empty();

		// 1) whole-tree upgrade
		SmithingRecipeInput whole = new SmithingRecipeInput(template, fused, addition);
		Optional<RecipeHolder<SmithingRecipe>> wholeRecipe = level.getRecipeManager().getRecipeFor(RecipeType.SMITHING, whole, level);
		if (wholeRecipe.isPresent()) {
			ItemStack out = wholeRecipe.get().value().assemble(whole, level.registryAccess());
			// The whole-tree result counts only if it is still a fusion of the same item and
			// differs from the input. Otherwise the component-wise path is tried.
			if (out.is(fused.getItem()) && FusionTree.isFusion(out) && !ItemStack.isSameItemSameComponents(out, fused))
				return Optional.of(new Upgrade(out.copyWithCount(1), wholeRecipe.get()));
		}

		// 2) component-wise: a single leaf is replaced by its smithing result
		EquipmentSlot slot = FusionTree.slotOf(fused).orElse(null);
		List<ItemStack> leaves = FusionTree.leaves(fused);
		// Leaves are tried in list order; the first one with a usable recipe wins and later leaves
		// are never tried.
		for (int i = 0; i < leaves.size(); i++) {
			ItemStack leaf = leaves.get(i);
			SmithingRecipeInput input = new SmithingRecipeInput(template, leaf, addition);
			Optional<RecipeHolder<SmithingRecipe>> recipe = level.getRecipeManager().getRecipeFor(RecipeType.SMITHING, input, level);
			if (recipe.isEmpty()) continue;
			ItemStack out = recipe.get().value().assemble(input, level.registryAccess());
			// a real non-fusion change of the leaf, in the same slot, not duplicating another leaf's item
			if (out.isEmpty() || out.has(ModComponents.FUSION.get()) || ItemStack.isSameItemSameComponents(out, leaf)) continue;
			if (FusionTree.slotOf(out).orElse(null) != slot || duplicates(leaves, i, out)) continue;
			out.setCount(1);
			// The swap is made on a single-count copy, so the caller's stack is left as it was.
			// The live view is flushed before the copy is returned.
			ItemStack result = fused.copyWithCount(1);
			LiveFusion live = LiveFusionCache.get(result);
			live.swapLeaf(i, out);
			LiveFusionCache.flush(result);
			return Optional.of(new Upgrade(result, recipe.get()));
		}
		return Optional.empty();
	}

	/**
	 * Compares by item only, ignoring components. The replaced index is skipped, so a result of
	 * the same item as the leaf it replaces is allowed.
	 */
	private static boolean duplicates(List<ItemStack> leaves, int replaced, ItemStack out) {
		for (int j = 0; j < leaves.size(); j++)
			if (j != replaced && leaves.get(j).is(out.getItem())) return true;
		return false;
	}
}
