// Stand-in for Minecraft 1.21.1's ModelManager: item models and the additional models mods register.
package net.minecraft.client.resources.model;

import java.util.*;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>();
    private final BakedModel missing = new SimpleBakedModel(ResourceLocation.withDefaultNamespace("missingno"));

    public void register(ModelResourceLocation id) {
        ResourceLocation tex = id.id().withPath("textures/" + id.id().getPath() + ".png");
        models.put(id, new SimpleBakedModel(tex));
    }

    public BakedModel getModel(ModelResourceLocation id) { return models.getOrDefault(id, missing); }

    public BakedModel getItemModel(Item item) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        if (key == null) return missing;
        return models.computeIfAbsent(ModelResourceLocation.inventory(key),
                k -> new SimpleBakedModel(key.withPath("textures/item/" + key.getPath() + ".png")));
    }
}
