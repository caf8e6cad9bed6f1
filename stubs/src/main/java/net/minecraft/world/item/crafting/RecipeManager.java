// Stand-in for Minecraft 1.21.1's RecipeManager: the loaded recipes by id, decoded from JSON through their serializers.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.*;
import java.util.*;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;

public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private Map<ResourceLocation, RecipeHolder<?>> byName = Map.of();

    public static Optional<RecipeHolder<?>> fromJson(ResourceLocation id, JsonObject json, HolderLookup.Provider registries) {
        try {
            DataResult<Recipe<?>> result = Recipe.CODEC.parse(registries.createSerializationContext(JsonOps.INSTANCE), json);
            if (result.isSuccess()) return Optional.of(new RecipeHolder<>(id, result.getOrThrow()));
            LOGGER.warn("Skipping recipe {}: {}", id, result.error().map(DataResult.Error::message).orElse("?"));
        } catch (RuntimeException e) {
            LOGGER.warn("Skipping recipe {}: {}", id, e.toString());
        }
        return Optional.empty();
    }

    public void replaceRecipes(Collection<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> map = new LinkedHashMap<>();
        // A later recipe with an id already in the map replaces the earlier one here and keeps the
        // earlier position; Minecraft builds these maps with Guava's immutable builders, which
        // throw on a duplicate id.
        for (RecipeHolder<?> r : recipes) map.put(r.id(), r);
        byName = Collections.unmodifiableMap(map);
    }

    public Collection<RecipeHolder<?>> getRecipes() { return byName.values(); }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return byName.values().stream().filter(r -> r.value().getType() == type).map(r -> (RecipeHolder<T>) r).toList();
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return input.isEmpty() ? Optional.empty() : this.<I, T>getAllRecipesFor(type).stream().filter(r -> r.value().matches(input, level)).findFirst();
    }
}
