/*
 * Server-free checks of the cost arithmetic. They cover CostMath scaling and rounding,
 * FallbackScore's score, levels and brackets, StatFormula's weighted combining, and the syntax
 * check for cost override entries.
 */
package soldavan.core;

import static org.junit.jupiter.api.Assertions.*;
import static soldavan.core.FallbackScore.Tier.*;

import java.util.List;
import org.junit.jupiter.api.Test;
import soldavan.SoldavanConfig;

class CostRulesTest {
    @Test
    void costMathRoundsUpRealFractionsOnly() {
        assertEquals(5, CostMath.scaledCount(3, 2));
        // As a double, 0.1 + 0.2 is a hair above 0.3. The expected 3 shows that such float noise
        // is not rounded up the way a real fraction is.
        assertEquals(3, CostMath.scaledCount(0.1 + 0.2, 2, 10, 2));
        assertEquals(24, CostMath.scaledCount(4, 4, 1.5, 2));
        assertEquals(9, CostMath.scaledCount(4, 4, 1, 1.5));
        assertEquals(120, CostMath.splitXpLevels(4));
        // Arguments of 1 and 1 are rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> CostMath.scaledCount(1, 1));
    }

    @Test
    void fallbackScoreBrackets() {
        assertEquals(1 + 2 + 1 + 12, FallbackScore.score(1, 1, 0.1, 7));
        // A negative last argument adds nothing to the score.
        assertEquals(1, FallbackScore.score(1, 0, 0, -1));
        // A negative score still yields 2 levels, while 7.2 rounds up to 8.
        assertEquals(2, FallbackScore.levels(-3));
        assertEquals(8, FallbackScore.levels(7.2));
        // vanilla's knockback is the float 0.1F, a hair above 0.1: still a whole score, level and bracket
        assertEquals(15, FallbackScore.levels(FallbackScore.score(8, 3, 0.1F, 0)));
        assertEquals(v(DIAMOND, 2), FallbackScore.valuable(FallbackScore.score(7, 0, 0.1F, 0)));
        // Neighbouring scores straddle the bracket edges at 6, 12 and 20; past 24 the count stays
        // at two nether stars.
        double[] scores = {0, 5.9, 6, 11.9, 12, 19.9, 20, 24, 35.9};
        List<FallbackScore.Valuable> expected = List.of(v(IRON_INGOT, 2), v(IRON_INGOT, 4), v(DIAMOND, 2), v(DIAMOND, 3),
                v(NETHERITE_INGOT, 2), v(NETHERITE_INGOT, 3), v(NETHER_STAR, 1), v(NETHER_STAR, 2), v(NETHER_STAR, 2));
        for (int i = 0; i < scores.length; i++) assertEquals(expected.get(i), FallbackScore.valuable(scores[i]), "score " + scores[i]);
    }

    static FallbackScore.Valuable v(FallbackScore.Tier tier, int count) {
        return new FallbackScore.Valuable(tier, count);
    }

    @Test
    void statFormulaWeightsAndTail() {
        assertEquals(5.95, StatFormula.combine(List.of(1.0, 2.0, 4.0, 1.0, 2.0)), 1e-9);
        assertEquals(0, StatFormula.combine(List.of()));
        // 4.5 equals 3 × 1 + (2 + 1) × 0.5: one value at the given weight, the rest at the tail
        // weight.
        assertEquals(4.5, StatFormula.combine(List.of(1.0, 3.0, 2.0), new double[] {1}, 0.5), 1e-9);
    }

    @Test
    void costOverrideError() {
        // Accepted: an empty item list, blank entries between separators, a trailing comma, and
        // 999999999 after the equals sign.
        for (String good : List.of("minecraft:dragon_head=10;minecraft:diamond*4+#c:ingots/gold*2", "minecraft:elytra=",
                "a:b=;a:c*2++a:d,", "a:b=999999999"))
            assertNull(SoldavanConfig.costOverrideError(good), good);
        // Rejected: no item id, no namespace, a non-numeric, negative or oversized number, a zero
        // or zero-padded count, an upper-case namespace, and a star with no count.
        for (String bad : List.of("=5", "dragon_head=1", "a:b=x", "a:b=-1", "a:b=1234567890", "a:b=1;a:c*0", "a:b=1;a:c*01",
                "a:b=1;A:c", "a:b=1;a:c*"))
            assertNotNull(SoldavanConfig.costOverrideError(bad), bad);
    }
}
