package soldavan.core;

/**
 * Conglomerate cost scaling: the multiplier a fusion costs over one piece, compounding per extra
 * leaf beyond two (with the defaults a two-leaf fusion is 1.5× one piece, three leaves 3×, four 6×).
 *
 * <p>{@link #DEFAULT_FACTOR} is the base cost of a two-leaf fusion and {@link #DEFAULT_GROWTH} the
 * per-leaf compound. Counts are scaled with snap-to-integer so a cost lands on the exact value
 * instead of drifting a few ULPs high from {@code Math.pow} and inflating {@link Math#ceil} by 1.
 */
public final class CostMath {
    /** Base cost of a two-leaf fusion, relative to one piece. */
    public static final double DEFAULT_FACTOR = 1.5;

    /** Per-leaf compound: each leaf beyond two multiplies the cost by this. */
    public static final double DEFAULT_GROWTH = 2.0;

    /** The XP one split costs at two leaves — {@value} levels before scaling by leaf count. */
    public static final long DEFAULT_SPLIT_XP_LEVELS = 30;

    private CostMath() {}

    /** The integer multiplier at {@link #DEFAULT_GROWTH}: {@code 2^(leaves - 2)}. */
    public static long multiplier(int leaves) {
        if (leaves < 2) throw new IllegalArgumentException("leaves must be >= 2, was " + leaves);
        // An exact power of two, equal to multiplier(leaves, 2.0). For example, 4 leaves gives 4.
        return 1L << (leaves - 2);
    }

    /** The compounding multiplier for {@code leaves ≥ 2} at {@code growth}: {@code growth^(leaves - 2)} (1, growth, growth², …). */
    public static double multiplier(int leaves, double growth) {
        if (leaves < 2) throw new IllegalArgumentException("leaves must be >= 2, was " + leaves);
        // Two leaves always give 1. A growth below 1 makes larger fusions cheaper.
        return Math.pow(growth, leaves - 2);
    }

    /** {@code baseCount} scaled by {@link #DEFAULT_FACTOR} × {@link #DEFAULT_GROWTH}^(leaves-2), rounded up to a whole item. */
    public static long scaledCount(double baseCount, int leaves) {
        return scaledCount(baseCount, leaves, DEFAULT_FACTOR, DEFAULT_GROWTH);
    }

    /** {@code baseCount} scaled by {@code factor} × {@code growth^(leaves-2)}, rounded up to a whole item. */
    public static long scaledCount(double baseCount, int leaves, double factor, double growth) {
        double scaled = baseCount * factor * multiplier(leaves, growth);
        // Rounding to nine decimals before ceil means 6.000000000001 costs 6, not 7. A real
        // fraction still rounds up: base 3 at 2 leaves is 4.5, which costs 5.
        return (long) Math.ceil(Math.rint(scaled * 1e9) / 1e9);
    }

    /** The XP a split costs — {@link #DEFAULT_SPLIT_XP_LEVELS}, ×{@link #DEFAULT_GROWTH}^(leaves-2). */
    public static long splitXpLevels(int leaves) {
        return splitXpLevels(leaves, DEFAULT_SPLIT_XP_LEVELS, DEFAULT_GROWTH);
    }

    /** The XP a split costs: {@code base} levels, ×{@code growth}^(leaves-2), snapped to the next whole level. */
    public static long splitXpLevels(int leaves, long base, double growth) {
        // With the defaults, 4 leaves cost 30 × 4 = 120 levels and 3 leaves cost 60.
        return (long) Math.ceil(Math.rint(base * multiplier(leaves, growth) * 1e9) / 1e9);
    }
}
