// Stand-in for Minecraft 1.21.1's LootTable: a block's drops read from its JSON (minecraft:item entries, copy_components from the block entity).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jspecify.annotations.Nullable;

public record LootTable(JsonObject json) {
    public List<ItemStack> getRandomItems(RandomSource random, @Nullable BlockEntity be) {
        List<ItemStack> out = new ArrayList<>();
        for (JsonElement p : json.getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            for (int roll = 0; roll < pool.get("rolls").getAsInt(); roll++) {
                var entries = pool.getAsJsonArray("entries");
                // Picks one entry with equal odds and ignores weights and conditions, unlike the
                // game, which weighs entries and tests their conditions.
                JsonObject entry = entries.get(random.nextInt(entries.size())).getAsJsonObject();
                // Skips every other entry type, where the game would roll tables, tags or
                // alternatives.
                if (!entry.get("type").getAsString().equals("minecraft:item")) continue;
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
                if (entry.has("functions")) for (JsonElement f : entry.getAsJsonArray("functions")) {
                    JsonObject fn = f.getAsJsonObject();
                    if (be == null || !fn.get("function").getAsString().equals("minecraft:copy_components")
                            || !fn.get("source").getAsString().equals("block_entity")) continue;
                    DataComponentMap from = be.collectComponents();
                    for (JsonElement id : fn.getAsJsonArray("include"))
                        copy(stack, BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(id.getAsString())), from);
                }
                out.add(stack);
            }
        }
        return out;
    }

    private static <T> void copy(ItemStack stack, @Nullable DataComponentType<T> type, DataComponentMap from) {
        T value = type == null ? null : from.get(type);
        if (value != null) stack.set(type, value);
    }
}
