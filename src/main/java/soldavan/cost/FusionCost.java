package soldavan.cost;

import com.mojang.logging.LogUtils;

import soldavan.SoldavanConfig;
import soldavan.core.CostMath;
import soldavan.fusion.FusionTree;
import soldavan.platform.Mc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The fusion cost model:
 *
 * <pre>
 *   composed cost = sum of per-leaf base costs × multiplier(leaf count)  [+ experience levels]
 * </pre>
 *
 * Each leaf resolves through the chain {@code override → recipe → fallback}: a config override
 * supplies the leaf's cost outright; otherwise the recipe index proposes a base cost; otherwise
 * {@link FallbackCost} scores it. Leaf lines sharing a key are summed, then scaled by
 * {@link CostMath#scaledCount(double, int, double, double)}.
 *
 * <p>The split XP is a configurable base × growth^(leaves-2).
 */
public final class FusionCost {
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * The parsed override table, rebuilt only when the config list or the recipe index it resolves
     * against changes — a malformed line must neither re-warn nor re-parse every frame.
     *
     * @param source     the config list as last parsed
     * @param generation the recipe index generation when parsed
     * @param parsed     item → resolved base cost, entries that failed to parse dropped
     */
    private record OverrideCache(List<? extends String> source, int generation, Map<Item, BaseCost> parsed) {}

    /**
     * Volatile so that a cache rebuilt on one thread is seen whole on others. Two threads that
     * miss together both parse, and the last store wins.
     */
    private static volatile @Nullable OverrideCache overrideCache;

    private FusionCost() {}

    /**
     * The raw (unscaled) base cost of a piece: its own resolved cost for a leaf, or the sum of its
     * leaves' costs for a fused piece, including their experience levels.
     */
    public static BaseCost baseOf(ItemStack pieceOrFusion) {
        // LinkedHashMap keyed by the canonical key: lines resolving to the same ingredient collapse
        // into one line at their sum.
        Map<String, BaseCost.BaseLine> merged = new LinkedHashMap<>();
        // Levels are summed unscaled here. Scaling happens only in sheet().
        int xp = 0;
        for (ItemStack leaf : FusionTree.leaves(pieceOrFusion)) {
            BaseCost cost = leafCost(leaf);
            xp += cost.xpLevels();
            for (BaseCost.BaseLine line : cost.lines()) {
                // The first line's ingredient is kept and counts are added. Two leaves each
                // costing 3 of one key give a single line of 6.
                merged.merge(line.key(), line, (a, b) -> new BaseCost.BaseLine(a.ingredient(), a.count() + b.count(), a.key()));
            }
        }
        return new BaseCost(List.copyOf(merged.values()), xp);
    }

    /** Composes the full cost sheet for a two-input anvil — the inputs' combined leaf count sets the scale of both sides and the level. */
    public static CostSheet sheet(ItemStack left, ItemStack right) {
        // A two-leaf fusion on one side and a plain piece on the other make 3 leaves. With the
        // defaults, that scales both sides by 1.5 × 2 = 3.
        int leaves = FusionTree.leafCount(left) + FusionTree.leafCount(right);
        BaseCost l = baseOf(left);
        BaseCost r = baseOf(right);
        // Each line rounds up on its own. The levels are both sides' sums scaled once: 10 + 10 at
        // 2 leaves with the defaults gives 30.
        return new CostSheet(scale(l, leaves), scale(r, leaves),
                CostMath.scaledCount((double) l.xpLevels() + r.xpLevels(), leaves, SoldavanConfig.costFactor(), SoldavanConfig.costGrowth()));
    }

    /** The XP levels to split a fused piece back into its leaves. */
    public static long splitXp(ItemStack fused) {
        return CostMath.splitXpLevels(FusionTree.leafCount(fused), SoldavanConfig.splitXpLevels(), SoldavanConfig.costGrowth());
    }

    // ------------------------------------------------------------------

    private static List<CostLine> scale(BaseCost base, int leaves) {
        List<CostLine> out = new ArrayList<>();
        for (BaseCost.BaseLine line : base.lines()) {
            // A base line of 5 at 3 leaves with the defaults becomes 5 × 1.5 × 2 = 15.
            out.add(new CostLine(line.ingredient(), CostMath.scaledCount(line.count(), leaves, SoldavanConfig.costFactor(), SoldavanConfig.costGrowth()), line.key()));
        }
        return out;
    }

    /** override → recipe → fallback for one leaf. */
    private static BaseCost leafCost(ItemStack leaf) {
        // Overrides are looked up by item alone, so stack data plays no part. An override with no
        // lines costs only its levels.
        BaseCost override = overrides().get(leaf.getItem());
        if (override != null) return override;
        // The fallback is built only when the recipe index has no cost for the item.
        return RecipeCostIndex.get().baseCost(leaf.getItem()).orElseGet(() -> FallbackCost.of(leaf));
    }

    /**
     * The config override table, parsed once and re-parsed only when the config list itself or the
     * recipe index a tag line resolves against changes. Entries that fail to parse are dropped with
     * a warning instead of applying a partial cost.
     */
    private static Map<Item, BaseCost> overrides() {
        List<? extends String> entries = SoldavanConfig.costOverrides();
        int generation = RecipeCostIndex.generation();
        OverrideCache cache = overrideCache;
        // The list is compared by content, so an equal list reuses the cache. A new recipe index
        // generation forces a re-parse, because tag lines resolve against it.
        if (cache != null && cache.generation() == generation && cache.source().equals(entries)) {
            return cache.parsed();
        }
        // When one item appears in two entries, the later entry replaces the earlier one.
        Map<Item, BaseCost> parsed = new HashMap<>();
        for (String entry : entries) {
            try {
                parseOverride(entry, parsed);
            } catch (RuntimeException e) {
                LOG.warn("Ignoring cost override '{}': {}", entry, e.getMessage());
            }
        }
        // Snapshot, don't alias: the caller's list is the live config object, and a later change must
        // miss on equals() even if that list mutates in place.
        OverrideCache fresh = new OverrideCache(List.copyOf(entries), generation, Map.copyOf(parsed));
        overrideCache = fresh; // single volatile store — readers see a whole entry or the previous one
        return fresh.parsed();
    }

    /** Parses {@code modid:item=levels;itemOrTag*count+itemOrTag*count}; counts default to 1, levels to 0. */
    private static void parseOverride(String entry, Map<Item, BaseCost> out) {
        // Rejects a missing '=' and an empty item id before it.
        int eq = entry.indexOf('=');
        if (eq <= 0) throw new IllegalArgumentException("expected modid:item=levels;itemOrTag*count+...");
        Item item = item(entry.substring(0, eq).trim());
        String rest = entry.substring(eq + 1);
        int semi = rest.indexOf(';');
        String levelsText = (semi < 0 ? rest : rest.substring(0, semi)).trim();
        // An empty levels field, as in "minecraft:elytra=" or
        // "minecraft:elytra=;minecraft:diamond*3", means 0 levels.
        int levels = levelsText.isEmpty() ? 0 : Integer.parseInt(levelsText);
        if (levels < 0) throw new IllegalArgumentException("levels must not be negative");

        Map<String, BaseCost.BaseLine> lines = new LinkedHashMap<>();
        if (semi >= 0) {
            for (String part : SoldavanConfig.costParts(rest.substring(semi + 1))) {
                if (part.isBlank()) continue;
                // The count is taken after the last '*'. With no '*', the count is 1.
                int star = part.lastIndexOf('*');
                String id = (star < 0 ? part : part.substring(0, star)).trim();
                int count = star < 0 ? 1 : Integer.parseInt(part.substring(star + 1).trim());
                // A zero or negative count rejects the whole entry.
                if (count <= 0) throw new IllegalArgumentException("count must be positive in '" + part.trim() + "'");
                Ingredient ingredient = ingredient(id);
                String key = RecipeInputs.key(ingredient);
                // An ingredient named twice in one entry becomes one line at the summed count.
                lines.merge(key, new BaseCost.BaseLine(ingredient, count, key),
                        (a, b) -> new BaseCost.BaseLine(a.ingredient(), a.count() + b.count(), a.key()));
            }
        }
        out.put(item, new BaseCost(List.copyOf(lines.values()), levels));
    }

    private static Item item(String id) {
        ResourceLocation identifier = ResourceLocation.tryParse(id);
        Optional<Item> item = identifier == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(identifier);
        // Unknown ids and explicit air are both rejected.
        if (item.isEmpty() || item.get() == Items.AIR) {
            throw new IllegalArgumentException("unknown item '" + id + "'");
        }
        return item.get();
    }

    private static Ingredient ingredient(String id) {
        // A leading '#' names a tag. A tag that does not resolve rejects the entry.
        if (id.startsWith("#")) {
            ResourceLocation tag = ResourceLocation.tryParse(id.substring(1));
            if (tag == null) throw new IllegalArgumentException("bad tag '" + id + "'");
            return Mc.tagIngredient(tag).orElseThrow(() -> new IllegalArgumentException("unknown tag '" + id + "'"));
        }
        return Ingredient.of(item(id));
    }
}
