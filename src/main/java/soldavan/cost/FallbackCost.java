/*
 * Prices a piece by its own stats when no recipe covers it. It finds the piece's equipment slot
 * and adds up the flat armour, toughness and knockback-resistance modifiers for that slot. Those
 * sums and the rarity ordinal go to FallbackScore. The resulting tier becomes a single
 * vanilla-item line, keyed with RecipeInputs, plus the score's level cost.
 */
package soldavan.cost;

import soldavan.core.FallbackScore;
import soldavan.fusion.FusionTree;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * The fallback leaf cost: when nothing recipes a modded piece, score its slot-resolved
 * armour/toughness/knockback resistance plus a rarity bonus ({@link FallbackScore}) and cost it by
 * the valuable ladder — a count of one vanilla tier.
 */
public final class FallbackCost {
    private FallbackCost() {
    }

    public static BaseCost of(ItemStack piece) {
        EquipmentSlot slot = FusionTree.slotOf(piece).orElse(null);

        // Sum the piece's own additive modifiers at its own slot.
        double[] sums = new double[3];
        // A piece with no slot keeps all sums at zero and is scored on rarity alone; at ordinal 0
        // that is score 0, giving 2 iron ingots and 2 levels.
        if (slot != null) {
            piece.getAttributeModifiers().forEach(slot, (attribute, modifier) -> {
                // Only flat additions count; multiplying operations are skipped.
                if (modifier.operation() != AttributeModifier.Operation.ADD_VALUE) return;
                int i = index(attribute);
                if (i >= 0) sums[i] += modifier.amount();
            });
        }

        double score = FallbackScore.score(sums[0], sums[1], sums[2], piece.getRarity().ordinal());
        // Example: armour 3 at rarity ordinal 1 scores 3 + 3 = 6, which lands in the diamond
        // bracket as ceil(6 / 4) = 2 diamonds and 6 levels.
        FallbackScore.Valuable valuable = FallbackScore.valuable(score);
        Ingredient ingredient = Ingredient.of(item(valuable.tier()));
        return new BaseCost(
                List.of(new BaseCost.BaseLine(ingredient, valuable.count(), RecipeInputs.key(ingredient))),
                FallbackScore.levels(score));
    }

    /**
     * The result indexes the sums array: 0 for armour, 1 for toughness, 2 for knockback
     * resistance, and -1 for any other attribute, which the caller then ignores.
     */
    private static int index(Holder<Attribute> attribute) {
        if (attribute.equals(Attributes.ARMOR)) return 0;
        if (attribute.equals(Attributes.ARMOR_TOUGHNESS)) return 1;
        if (attribute.equals(Attributes.KNOCKBACK_RESISTANCE)) return 2;
        return -1;
    }

    private static Item item(FallbackScore.Tier tier) {
        return switch (tier) {
            case IRON_INGOT -> Items.IRON_INGOT;
            case DIAMOND -> Items.DIAMOND;
            case NETHERITE_INGOT -> Items.NETHERITE_INGOT;
            case NETHER_STAR -> Items.NETHER_STAR;
        };
    }
}
