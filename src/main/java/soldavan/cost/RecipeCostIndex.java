/*
 * Builds an immutable map from each item to a BaseCost worked out from the server's recipes. It
 * publishes the map as a volatile static snapshot, bumps a generation counter and then notifies
 * registered listeners. register() hooks the rebuild to server start and to full data-pack syncs.
 * Readers call get() for the latest snapshot and compare generation() to notice a change. Recipes
 * are visited in id order, so the first recipe that makes an item wins every time, and a recipe
 * that throws while being read is logged and skipped without stopping the rebuild.
 */
package soldavan.cost;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;

/**
 * Each item's recipe cost, read from the server's recipes on server start and on every
 * data-pack reload. Listeners of {@link #onRebuilt} run with the server after each rebuild.
 */
public final class RecipeCostIndex {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Copy-on-write, so a listener can be added while a rebuild is iterating over the list without
     * a ConcurrentModificationException.
     */
    private static final List<Consumer<MinecraftServer>> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Starts empty, so baseCost is empty for every item until the first rebuild. It is volatile so
     * other threads see each newly published index.
     */
    private static volatile RecipeCostIndex current = new RecipeCostIndex(Map.of());
    /**
     * Incremented right after each new index is published; a caller that stored an earlier value
     * can compare it to tell that get() has changed.
     */
    private static volatile int generation;

    private final Map<Item, BaseCost> costs;

    private RecipeCostIndex(Map<Item, BaseCost> costs) {
        this.costs = costs;
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent e) -> rebuild(e.getServer()));
        // A null player means the data packs were reloaded for everyone, not that one player joined.
        NeoForge.EVENT_BUS.addListener((OnDatapackSyncEvent e) -> {
            if (e.getPlayer() == null) rebuild(e.getPlayerList().getServer());
        });
    }

    public static void onRebuilt(Consumer<MinecraftServer> listener) {
        LISTENERS.add(listener);
    }

    public static RecipeCostIndex get() {
        return current;
    }

    /** Changes with every rebuild. */
    public static int generation() {
        return generation;
    }

    /** The cost from the first recipe (by id) that makes the item; empty when no readable recipe does. */
    public Optional<BaseCost> baseCost(Item item) {
        return Optional.ofNullable(costs.get(item));
    }

    static void rebuild(MinecraftServer server) {
        HolderLookup.Provider registries = server.registryAccess();
        List<RecipeHolder<?>> recipes = new ArrayList<>(server.getRecipeManager().getRecipes());
        // Sorting by the id's string form makes the first-wins rule below independent of the
        // recipe manager's order. For example, of two recipes that make the same item, one with id
        // a:x beats one with id b:y.
        recipes.sort(Comparator.comparing(holder -> holder.id().toString()));
        Map<Item, BaseCost> costs = new HashMap<>();
        for (RecipeHolder<?> holder : recipes) {
            try {
                // Only the first readable recipe for a result is kept: later recipes for the same
                // item are filtered out before cost() runs, so their ingredients are never merged.
                RecipeInputs.read(holder.value(), registries)
                        .filter(read -> !costs.containsKey(read.result()))
                        .ifPresent(read -> costs.put(read.result(), cost(read)));
            } catch (RuntimeException e) {
                // Any runtime failure while reading one recipe drops only that recipe; the items
                // already costed and the remaining recipes still count.
                LOG.warn("Recipe cost index: skipping recipe {}: {}", holder.id(), e.getMessage());
            }
        }
        // Map.copyOf makes the published map unmodifiable. The generation changes only after the
        // new index is visible through get().
        current = new RecipeCostIndex(Map.copyOf(costs));
        generation++;
        // Listeners run on the thread that fired the event, after the new index and generation are
        // both in place, so they can read the fresh costs.
        for (Consumer<MinecraftServer> listener : LISTENERS) listener.accept(server);
    }

    private static BaseCost cost(RecipeInputs.Read read) {
        // Equal ingredients are merged by key, keeping the first Ingredient object seen and the
        // order of first appearance. Each line's amount is its occurrences divided by the result
        // count; for example, 8 occurrences of one ingredient in a recipe yielding 4 items give
        // 2.0 per item.
        Map<String, Ingredient> ingredients = new LinkedHashMap<>();
        Map<String, Integer> occurrences = new HashMap<>();
        for (Ingredient ingredient : read.ingredients()) {
            String key = RecipeInputs.key(ingredient);
            ingredients.putIfAbsent(key, ingredient);
            occurrences.merge(key, 1, Integer::sum);
        }
        List<BaseCost.BaseLine> lines = new ArrayList<>();
        ingredients.forEach((key, ingredient) ->
                lines.add(new BaseCost.BaseLine(ingredient, occurrences.get(key) / (double) read.count(), key)));
        // The experience levels do not come from the recipe; they are taken from FallbackCost for
        // the result's default stack.
        int levels = FallbackCost.of(read.result().getDefaultInstance()).xpLevels();
        return new BaseCost(List.copyOf(lines), levels);
    }
}
