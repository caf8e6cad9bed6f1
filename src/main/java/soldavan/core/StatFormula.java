package soldavan.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The fused-stat formula: each stat's leaf values sorted highest-first, weighted by position, with
 * every value past the weight table weighted by the tail weight.
 */
public final class StatFormula {
    /** Weights for the strongest through weakest leaf. */
    public static final double[] WEIGHTS = {1.0, 0.5, 0.35, 0.15};
    /** Weight for every leaf past the table. */
    public static final double TAIL_WEIGHT = 0.1;

    private StatFormula() {
    }

    public static double combine(List<Double> values) {
        return combine(values, WEIGHTS, TAIL_WEIGHT);
    }

    /**
     * Sort descending, weight positionally, sum. The result depends on the multiset of values,
     * never their input order.
     */
    public static double combine(List<Double> values, double[] weights, double tail) {
        // Sorts a copy, so the caller's list is left untouched and may be immutable.
        var sorted = new ArrayList<Double>(values);
        sorted.sort(Comparator.reverseOrder());
        double total = 0.0;
        for (int i = 0; i < sorted.size(); i++) {
            // For [4, 2, 2, 1, 1]: 4×1 + 2×0.5 + 2×0.35 + 1×0.15 + 1×0.1 = 5.95. An empty list
            // gives 0.
            double weight = i < weights.length ? weights[i] : tail;
            total += sorted.get(i) * weight;
        }
        return total;
    }
}
