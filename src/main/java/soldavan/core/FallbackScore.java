package soldavan.core;

/**
 * The fallback recipe's valuable ladder: when nothing recipes a modded piece, cost it by what its
 * stats are worth. The score (armor, toughness, knockback resistance and a rarity bonus) maps to a
 * vanilla tier and a count of that tier.
 *
 * <p>Score brackets: below 6 iron ingots, 6–12 diamonds, 12–20 netherite ingots, 20+ nether stars.
 */
public final class FallbackScore {
    /** The vanilla items the fallback bottoms out in. */
    public enum Tier { IRON_INGOT, DIAMOND, NETHERITE_INGOT, NETHER_STAR }

    /** A tier and how many of it one leaf costs. */
    public record Valuable(Tier tier, int count) {}

    private FallbackScore() {}

    private static double rarityBonus(int rarityOrdinal) {
        // The ordinal is clamped to 0..3, so a negative ordinal gets no bonus and any ordinal
        // above 3 gets 12.
        return switch (Math.max(0, Math.min(3, rarityOrdinal))) {
            case 0 -> 0.0;
            case 1 -> 3.0;
            case 2 -> 6.0;
            default -> 12.0;
        };
    }

    /** armor + 2x toughness + 10x knockback + rarity bonus (0/3/6/12 by rarity ordinal), to six decimals. */
    public static double score(double armor, double toughness, double knockback, int rarityOrdinal) {
        // Rounding as CostMath does, but to six decimals, below a float stat's error: a knockback of
        // 0.1F adds 1, not the 1.0000000149 that would cost a level more.
        return Math.rint((armor + 2 * toughness + 10 * knockback + rarityBonus(rarityOrdinal)) * 1e6) / 1e6;
    }

    /** Experience levels for one leaf: the score rounded up, at least 2. */
    public static int levels(double score) {
        // A zero or negative score still costs 2 levels. A score of 7.2 costs 8.
        return Math.max(2, (int) Math.ceil(score));
    }

    /** The valuable one leaf's piece costs when no mod recipe or override recipes it. */
    public static Valuable valuable(double score) {
        // A score of 5 gives ceil(2.5) + 1 = 4 iron ingots. A score of 0 gives the minimum of 2.
        if (score < 6) return new Valuable(Tier.IRON_INGOT, Math.max(2, (int) Math.ceil(score / 2.0) + 1));
        // A score of 6 gives 2 diamonds, and 11.5 gives 3.
        if (score < 12) return new Valuable(Tier.DIAMOND, (int) Math.ceil(score / 4.0));
        // A score of 12 gives 2 netherite ingots, and 19 gives 3.
        if (score < 20) return new Valuable(Tier.NETHERITE_INGOT, (int) Math.ceil(score / 8.0));
        // Rounds down here, unlike the tiers below: a score of 20 gives 1 nether star and 24 gives
        // 2.
        return new Valuable(Tier.NETHER_STAR, Math.max(1, (int) Math.floor(score / 12.0)));
    }
}
