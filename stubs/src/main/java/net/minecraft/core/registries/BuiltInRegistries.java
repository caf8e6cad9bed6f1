// Stand-in for Minecraft 1.21.1's BuiltInRegistries: the built-in registries, empty until their owners' classes register content.
package net.minecraft.core.registries;

import net.minecraft.core.*;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.*;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(Registries.ROOT);
    public static final DefaultedRegistry<Item> ITEM = add(Registries.ITEM, new DefaultedMappedRegistry<>("minecraft:air", Registries.ITEM));
    public static final DefaultedRegistry<Block> BLOCK = add(Registries.BLOCK, new DefaultedMappedRegistry<>("minecraft:air", Registries.BLOCK));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(Registries.RECIPE_SERIALIZER);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = add(Registries.RECIPE_TYPE);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB);
    public static final Registry<Attribute> ATTRIBUTE = add(Registries.ATTRIBUTE);
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT);
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = add(Registries.ARMOR_MATERIAL);
    public static final Registry<DataComponentType<?>> ENCHANTMENT_EFFECT_COMPONENT_TYPE = add(Registries.ENCHANTMENT_EFFECT_COMPONENT_TYPE);
    /**
     * Minecraft 1.21.1 has no such fields for enchantments or damage types, which are data-driven
     * registries reached through RegistryAccess; this stub keeps both as built-in registries.
     */
    public static final Registry<Enchantment> ENCHANTMENT = add(Registries.ENCHANTMENT);
    public static final Registry<DamageType> DAMAGE_TYPE = add(Registries.DAMAGE_TYPE);

    private BuiltInRegistries() {}

    private static <T> Registry<T> add(ResourceKey<? extends Registry<T>> key) { return add(key, new MappedRegistry<>(key)); }

    private static <T, R extends Registry<T>> R add(ResourceKey<? extends Registry<T>> key, R registry) {
        Registry.register(REGISTRY, ResourceKey.create(Registries.ROOT, key.location()), registry);
        return registry;
    }
}
