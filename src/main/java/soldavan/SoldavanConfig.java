/*
 * Declares every server-side option in a static initializer and builds one ModConfigSpec that
 * Soldavan registers with its container. Options are grouped into sections by matching push/pop
 * calls, and each list option carries an element validator. The public accessors read through
 * value(), which returns a hard-coded fallback equal to the declared default until the spec has
 * loaded. costOverrideError checks one cost override entry; the costOverrides list uses it as its
 * validator, and costParts supplies the ingredient split it relies on.
 */
package soldavan;

import soldavan.core.CostMath;
import soldavan.core.StatFormula;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

public final class SoldavanConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue MAX_LEAVES;
    public static final ModConfigSpec.BooleanValue REGULAR_TABLE_FUSES_FUSIONS;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> STAT_WEIGHTS;
    public static final ModConfigSpec.DoubleValue STAT_TAIL_WEIGHT;
    public static final ModConfigSpec.DoubleValue COST_FACTOR;
    public static final ModConfigSpec.DoubleValue COST_GROWTH;
    public static final ModConfigSpec.IntValue SPLIT_XP_LEVELS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> COST_OVERRIDES;
    public static final ModConfigSpec.IntValue REGULAR_TABLE_USES;
    public static final ModConfigSpec.BooleanValue AUTO_DISABLE_DRAGON_EGG_FALLBACK;
    public static final ModConfigSpec.IntValue DRAGON_SCALES_MIN;
    public static final ModConfigSpec.IntValue DRAGON_SCALES_MAX;
    public static final ModConfigSpec.IntValue DESTRUCT_CONFIRM_SECONDS;
    public static final ModConfigSpec.IntValue DESTRUCT_EXPIRE_SECONDS;
    public static final ModConfigSpec.BooleanValue BLEND_CUSTOM_MODELS_IN_WORLD;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SMART_SLOT_UNKNOWN_CALLERS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SMART_SLOT_MOD_ALIASES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MULTI_VIEW_OPT_OUT;

    static {
        // Each push must be matched by a pop before the next section, otherwise later keys would
        // nest inside the earlier section.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("What can be fused.").push("fusion");
        MAX_LEAVES = b.comment("Most armor pieces one fusion may hold (counting every piece inside nested fusions). 0 = no limit.")
                .defineInRange("maxPieces", 0, 0, 4096);
        REGULAR_TABLE_FUSES_FUSIONS = b.comment("Let the regular Combination Table use an existing fusion as an input (normally only the Eternal table can).")
                .define("regularTableFusesFusions", false);
        b.pop();

        b.comment("How the stats of fused pieces combine. For each stat the pieces' values are sorted highest first;",
                "the first counts times the first weight, the second times the second, and so on.").push("stats");
        // The default list is StatFormula.WEIGHTS boxed, and a newly added element starts at 0.1.
        // Only numbers in 0..100 pass, and an empty list is allowed.
        STAT_WEIGHTS = b.comment("Weights for the highest values, in order.")
                .defineListAllowEmpty("statWeights", Arrays.stream(StatFormula.WEIGHTS).boxed().toList(), () -> 0.1,
                        o -> o instanceof Number n && n.doubleValue() >= 0 && n.doubleValue() <= 100);
        STAT_TAIL_WEIGHT = b.comment("Weight of every value past the end of statWeights.")
                .defineInRange("statTailWeight", StatFormula.TAIL_WEIGHT, 0, 100);
        b.pop();

        b.comment("Fusion cost. A result with n pieces costs base x factor x growth^(n-2) of each ingredient (rounded up),",
                "where base is the pieces' own recipe ingredients (or a fallback estimate).").push("cost");
        COST_FACTOR = b.comment("Multiplier on every ingredient count and XP cost.")
                .defineInRange("costFactor", CostMath.DEFAULT_FACTOR, 0, 1000);
        // The lower bound of 1 keeps growth from shrinking the cost as pieces are added.
        COST_GROWTH = b.comment("How much more each additional piece in the result costs (2 = doubles per piece, 1 = flat).")
                .defineInRange("costGrowth", CostMath.DEFAULT_GROWTH, 1, 10);
        SPLIT_XP_LEVELS = b.comment("XP levels to split a two-piece fusion; larger fusions scale with costGrowth.")
                .defineInRange("splitXpLevels", 30, 0, 100_000);
        // An entry is rejected on load whenever costOverrideError returns a message for it.
        COST_OVERRIDES = b.comment(
                        "Explicit fusion cost per item, replacing its recipe and fallback cost.",
                        "Entries \"modid:item=levels;itemOrTag*count+itemOrTag*count\", e.g. \"minecraft:dragon_head=10;minecraft:diamond*4+#c:ingots/gold*2\".",
                        "A tag is written #modid:tag. The count defaults to 1; levels may be 0.")
                .defineListAllowEmpty("costOverrides", List.of(), () -> "minecraft:dragon_head=10;minecraft:diamond*4",
                        o -> o instanceof String s && costOverrideError(s) == null);
        b.pop();

        b.push("table");
        REGULAR_TABLE_USES = b.comment("Fusions a regular Combination Table performs before it breaks (it chips, then cracks, along the way).")
                .defineInRange("regularTableUses", 8, 1, 100_000);
        b.pop();

        b.push("dragon");
        AUTO_DISABLE_DRAGON_EGG_FALLBACK = b.comment(
                        "Turn the Dragon Scale drop and the scale dragon egg recipe off when any other recipe produces a dragon egg.",
                        "Set to false to keep both even then.")
                .define("autoDisableDragonEggFallback", true);
        DRAGON_SCALES_MIN = b.comment("Fewest Dragon Scales a repeat dragon kill drops.")
                .defineInRange("dragonScalesMin", 2, 0, 64);
        DRAGON_SCALES_MAX = b.comment("Most Dragon Scales a repeat dragon kill drops (raised to dragonScalesMin if lower).")
                .defineInRange("dragonScalesMax", 4, 0, 64);
        b.pop();

        b.comment("/soldavan destruct (splits every fusion back into its pieces).").push("destruct");
        DESTRUCT_CONFIRM_SECONDS = b.comment("Seconds after the first run before the confirming second run is accepted.")
                .defineInRange("confirmSeconds", 30, 0, 3600);
        DESTRUCT_EXPIRE_SECONDS = b.comment("Seconds after the first run after which it must be started over (at least confirmSeconds + 1).")
                .defineInRange("expireSeconds", 60, 1, 7200);
        b.pop();

        b.comment("Client rendering.").push("rendering");
        BLEND_CUSTOM_MODELS_IN_WORLD = b.comment(
                        "Blend armor with custom models (GeckoLib armor, the MekaSuit and the like) into the Abomination look in the world.",
                        "When false, such pieces are drawn whole on top of each other in the world; the inventory preview still blends them.")
                .define("blendCustomModelsInWorld", true);
        b.pop();

        b.push("smartSlots");
        // Any string passes, including an empty one.
        SMART_SLOT_UNKNOWN_CALLERS = b.comment("Mod ids, module names or class-name prefixes that always see the fused stack itself.")
                .defineListAllowEmpty("smartSlotUnknownCallers", List.of(), () -> "", o -> o instanceof String);
        // The validator looks only at the first '=', which may be neither the first nor the last
        // character. "a=b" and "a=b=" pass, while "=b" and "a=" fail.
        SMART_SLOT_MOD_ALIASES = b.comment("Entries \"classPrefix=modid\": callers whose class name starts with classPrefix are treated as modid.")
                .defineListAllowEmpty("smartSlotModAliases", List.of(), () -> "", o -> o instanceof String s && s.indexOf('=') > 0 && s.indexOf('=') < s.length() - 1);
        b.pop();

        b.push("multiView");
        MULTI_VIEW_OPT_OUT = b.comment(
                        "Mod ids whose event listeners run once (single tie-break view) even when the mod has several leaves",
                        "in one slot. For a mod that misbehaves when its handlers run once per worn set.")
                .defineListAllowEmpty("multiViewOptOut", List.of(), () -> "", o -> o instanceof String);
        b.pop();

        // SPEC is assigned only after every option is defined, and the accessors below depend on
        // its isLoaded state.
        SPEC = b.build();
    }

    private SoldavanConfig() {}

    // null when valid, otherwise a description of the problem.
    public static @Nullable String costOverrideError(String entry) {
        // A result of -1 (no '=') and 0 (a leading '=') are both rejected by the next check.
        int eq = entry.indexOf('=');
        if (eq <= 0) return "expected modid:item=levels;itemOrTag*count+...";
        // The item id must be a lowercase namespace:path pair.
        if (!entry.substring(0, eq).trim().matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) return "bad item id '" + entry.substring(0, eq).trim() + "'";
        String rest = entry.substring(eq + 1);
        int semi = rest.indexOf(';');
        // Levels are the text between '=' and the first ';', or the whole rest when there is no
        // ';'.
        String levels = (semi < 0 ? rest : rest.substring(0, semi)).trim();
        // Empty levels are accepted. The nine-digit cap keeps the value below 1,000,000,000,
        // inside int range.
        if (!levels.isEmpty() && !levels.matches("\\d{1,9}")) return "levels must be a whole number, got '" + levels + "'";
        // Without a ';' there is no ingredient list, and the entry is valid.
        if (semi < 0) return null;
        // For the example "minecraft:dragon_head=10;minecraft:diamond*4+#c:ingots/gold*2", levels
        // is "10" and the two parts each match, so the result is null. A count must start with 1
        // to 9, so "*0" is rejected.
        for (String part : costParts(rest.substring(semi + 1)))
            if (!part.isBlank()
                    && !part.trim().matches("#?[a-z0-9_.-]+:[a-z0-9_./-]+(\\*[1-9]\\d{0,8})?"))
                return "bad ingredient '" + part.trim() + "' (expected modid:item*count or #modid:tag*count)";
        return null;
    }

    public static String[] costParts(String ingredients) {
        // String.split drops trailing empty pieces but keeps inner ones: "a*1,,b" gives "a*1", "",
        // "b". That is why callers skip blank parts.
        return ingredients.split("[+,]");
    }

    // Falls back to the default until the config file has loaded.
    private static <T> T value(ModConfigSpec.ConfigValue<T> value, T fallback) {
        // Before loading, calling get() on a value would fail. Every fallback passed in matches
        // the default given to its define call.
        return SPEC.isLoaded() ? value.get() : fallback;
    }

    public static int maxLeaves() {
        return value(MAX_LEAVES, 0);
    }

    public static boolean regularTableFusesFusions() {
        return value(REGULAR_TABLE_FUSES_FUSIONS, false);
    }

    /**
     * This accessor bypasses value() because the list must be converted to a double array. The
     * list validator admits only Numbers, so the cast holds for loaded values. Before load,
     * StatFormula.WEIGHTS itself is returned.
     */
    public static double[] statWeights() {
        return SPEC.isLoaded()
                ? STAT_WEIGHTS.get().stream().mapToDouble(o -> ((Number) o).doubleValue()).toArray()
                : StatFormula.WEIGHTS;
    }

    public static double statTailWeight() {
        return value(STAT_TAIL_WEIGHT, StatFormula.TAIL_WEIGHT);
    }

    public static double costFactor() {
        return value(COST_FACTOR, CostMath.DEFAULT_FACTOR);
    }

    public static double costGrowth() {
        return value(COST_GROWTH, CostMath.DEFAULT_GROWTH);
    }

    public static long splitXpLevels() {
        return value(SPLIT_XP_LEVELS, 30);
    }

    public static List<? extends String> costOverrides() {
        return value(COST_OVERRIDES, List.of());
    }

    public static int regularTableUses() {
        return value(REGULAR_TABLE_USES, 8);
    }

    public static boolean autoDisableDragonEggFallback() {
        return value(AUTO_DISABLE_DRAGON_EGG_FALLBACK, true);
    }

    public static int dragonScalesMin() {
        return value(DRAGON_SCALES_MIN, 2);
    }

    public static int dragonScalesMax() {
        // The maximum is raised to the minimum: min 5 with max 3 yields 5.
        return Math.max(dragonScalesMin(), value(DRAGON_SCALES_MAX, 4));
    }

    public static int destructConfirmTicks() {
        // Seconds are converted at 20 ticks each, so the default 30 becomes 600 ticks.
        return value(DESTRUCT_CONFIRM_SECONDS, 30) * 20;
    }

    public static int destructExpireTicks() {
        // The expiry is at least one second (20 ticks) past confirmation. With confirm 30 and
        // expire 10, max(200, 620) gives 620. The defaults give max(1200, 620) = 1200.
        return Math.max(value(DESTRUCT_EXPIRE_SECONDS, 60) * 20, destructConfirmTicks() + 20);
    }

    public static boolean blendCustomModelsInWorld() {
        return value(BLEND_CUSTOM_MODELS_IN_WORLD, true);
    }

    public static List<? extends String> unknownCallers() {
        return value(SMART_SLOT_UNKNOWN_CALLERS, List.of());
    }

    public static List<? extends String> multiViewOptOut() {
        return value(MULTI_VIEW_OPT_OUT, List.of());
    }

    public static List<? extends String> modAliases() {
        return value(SMART_SLOT_MOD_ALIASES, List.of());
    }
}
