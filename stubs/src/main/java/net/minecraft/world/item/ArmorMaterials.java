// Stand-in for Minecraft 1.21.1's ArmorMaterials: the vanilla armour materials in the armour material registry.
package net.minecraft.world.item;

import java.util.*;
import java.util.function.Supplier;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.*;
import net.minecraft.world.item.crafting.Ingredient;

public class ArmorMaterials {
    public static final Holder<ArmorMaterial> LEATHER = register("leather", 1, 2, 3, 1, 3, 15, SoundEvents.ARMOR_EQUIP_LEATHER, 0, 0, () -> Ingredient.of(Items.LEATHER));
    public static final Holder<ArmorMaterial> CHAIN = register("chainmail", 1, 4, 5, 2, 4, 12, SoundEvents.ARMOR_EQUIP_CHAIN, 0, 0, () -> Ingredient.of(Items.IRON_INGOT));
    public static final Holder<ArmorMaterial> IRON = register("iron", 2, 5, 6, 2, 5, 9, SoundEvents.ARMOR_EQUIP_IRON, 0, 0, () -> Ingredient.of(Items.IRON_INGOT));
    public static final Holder<ArmorMaterial> GOLD = register("gold", 1, 3, 5, 2, 7, 25, SoundEvents.ARMOR_EQUIP_GOLD, 0, 0, () -> Ingredient.of(Items.GOLD_INGOT));
    public static final Holder<ArmorMaterial> DIAMOND = register("diamond", 3, 6, 8, 3, 11, 10, SoundEvents.ARMOR_EQUIP_DIAMOND, 2, 0, () -> Ingredient.of(Items.DIAMOND));
    public static final Holder<ArmorMaterial> TURTLE = register("turtle", 2, 5, 6, 2, 5, 9, SoundEvents.ARMOR_EQUIP_TURTLE, 0, 0, () -> Ingredient.of(Items.TURTLE_SCUTE));
    public static final Holder<ArmorMaterial> NETHERITE = register("netherite", 3, 6, 8, 3, 11, 15, SoundEvents.ARMOR_EQUIP_NETHERITE, 3, 0.1F, () -> Ingredient.of(Items.NETHERITE_INGOT));

    /**
     * Builds no texture layers from the name, unlike Minecraft; the armadillo material Minecraft
     * also registers is absent here.
     */
    private static Holder<ArmorMaterial> register(String name, int boots, int legs, int chest, int helmet, int body, int enchantmentValue,
                                                  Holder<SoundEvent> sound, float toughness, float knockback, Supplier<Ingredient> repair) {
        Map<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, boots);
        defense.put(ArmorItem.Type.LEGGINGS, legs);
        defense.put(ArmorItem.Type.CHESTPLATE, chest);
        defense.put(ArmorItem.Type.HELMET, helmet);
        defense.put(ArmorItem.Type.BODY, body);
        return Registry.registerForHolder(BuiltInRegistries.ARMOR_MATERIAL, ResourceLocation.withDefaultNamespace(name),
                new ArmorMaterial(defense, enchantmentValue, sound, repair, toughness, knockback));
    }
}
