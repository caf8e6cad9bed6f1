// Stand-in for Minecraft 1.21.1's ModelManager: item models (builtin/entity parents read from the models' JSON) and the
// additional models mods register (their layer0 texture read from their JSON; missing without one).
package net.minecraft.client.resources.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>();
    private final BakedModel missing = new SimpleBakedModel(ResourceLocation.withDefaultNamespace("missingno"), false);

    private static JsonObject json(ResourceLocation id) {
        // Reads model JSON straight from the classpath on each request, with no parent resolution
        // or resource packs; Minecraft bakes all models during resource reload.
        try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + id.getNamespace() + "/models/" + id.getPath() + ".json")) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void register(ModelResourceLocation id) {
        JsonObject json = json(id.id());
        if (json == null) return;
        ResourceLocation tex = ResourceLocation.parse(json.getAsJsonObject("textures").get("layer0").getAsString());
        models.put(id, new SimpleBakedModel(tex.withPath("textures/" + tex.getPath() + ".png"), false));
    }

    public BakedModel getModel(ModelResourceLocation id) { return models.getOrDefault(id, missing); }

    public BakedModel getItemModel(Item item) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        if (key == null) return missing;
        return models.computeIfAbsent(ModelResourceLocation.inventory(key), k -> {
            // Only the item model's direct parent is checked for builtin/entity, whereas Minecraft
            // follows the whole parent chain.
            JsonObject json = json(key.withPath("item/" + key.getPath()));
            return new SimpleBakedModel(key.withPath("textures/item/" + key.getPath() + ".png"),
                    json != null && json.has("parent") && json.get("parent").getAsString().endsWith("builtin/entity"));
        });
    }

    public BakedModel getMissingModel() { return missing; }
}
