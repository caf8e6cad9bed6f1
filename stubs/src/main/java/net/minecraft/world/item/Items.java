// Stand-in for Minecraft 1.21.1's Items: the vanilla items the mod and the stand-in use, registered under minecraft:<name>.
package net.minecraft.world.item;

import java.util.function.UnaryOperator;
import net.minecraft.core.*;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.*;
import net.minecraft.world.level.block.*;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties().fireResistant()));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
    public static final Item TURTLE_SCUTE = register("turtle_scute", new Item(new Item.Properties()));
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", new Item(new Item.Properties()));
    /**
     * A plain Item here, so it adds no tooltip lines; the game's smithing template item lists what
     * it applies to and which ingredients it takes.
     */
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template",
            new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * A plain Item that only carries the contents component, so using it or clicking stacks onto
     * it does nothing; the game's bundle item inserts and removes stacks and shows its contents
     * and fullness.
     */
    public static final Item BUNDLE = register("bundle", new Item(new Item.Properties().stacksTo(1)
            .component(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY)));
    public static final Item LEATHER_HELMET = armor("leather_helmet", ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, 5, p -> p);
    public static final Item LEATHER_CHESTPLATE = armor("leather_chestplate", ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE, 5, p -> p);
    public static final Item LEATHER_LEGGINGS = armor("leather_leggings", ArmorMaterials.LEATHER, ArmorItem.Type.LEGGINGS, 5, p -> p);
    public static final Item LEATHER_BOOTS = armor("leather_boots", ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS, 5, p -> p);
    public static final Item CHAINMAIL_HELMET = armor("chainmail_helmet", ArmorMaterials.CHAIN, ArmorItem.Type.HELMET, 15, p -> p.rarity(Rarity.UNCOMMON));
    public static final Item CHAINMAIL_CHESTPLATE = armor("chainmail_chestplate", ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE, 15, p -> p.rarity(Rarity.UNCOMMON));
    public static final Item CHAINMAIL_LEGGINGS = armor("chainmail_leggings", ArmorMaterials.CHAIN, ArmorItem.Type.LEGGINGS, 15, p -> p.rarity(Rarity.UNCOMMON));
    public static final Item CHAINMAIL_BOOTS = armor("chainmail_boots", ArmorMaterials.CHAIN, ArmorItem.Type.BOOTS, 15, p -> p.rarity(Rarity.UNCOMMON));
    public static final Item IRON_HELMET = armor("iron_helmet", ArmorMaterials.IRON, ArmorItem.Type.HELMET, 15, p -> p);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, 15, p -> p);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, 15, p -> p);
    public static final Item IRON_BOOTS = armor("iron_boots", ArmorMaterials.IRON, ArmorItem.Type.BOOTS, 15, p -> p);
    public static final Item GOLDEN_HELMET = armor("golden_helmet", ArmorMaterials.GOLD, ArmorItem.Type.HELMET, 7, p -> p);
    public static final Item GOLDEN_CHESTPLATE = armor("golden_chestplate", ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE, 7, p -> p);
    public static final Item GOLDEN_LEGGINGS = armor("golden_leggings", ArmorMaterials.GOLD, ArmorItem.Type.LEGGINGS, 7, p -> p);
    public static final Item GOLDEN_BOOTS = armor("golden_boots", ArmorMaterials.GOLD, ArmorItem.Type.BOOTS, 7, p -> p);
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, 33, p -> p);
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, 33, p -> p);
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, 33, p -> p);
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS, 33, p -> p);
    public static final Item NETHERITE_HELMET = armor("netherite_helmet", ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, 37, Item.Properties::fireResistant);
    public static final Item NETHERITE_CHESTPLATE = armor("netherite_chestplate", ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE, 37, Item.Properties::fireResistant);
    public static final Item NETHERITE_LEGGINGS = armor("netherite_leggings", ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS, 37, Item.Properties::fireResistant);
    public static final Item NETHERITE_BOOTS = armor("netherite_boots", ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS, 37, Item.Properties::fireResistant);
    public static final Item TURTLE_HELMET = armor("turtle_helmet", ArmorMaterials.TURTLE, ArmorItem.Type.HELMET, 25, p -> p);
    public static final Item ELYTRA = register("elytra", new ElytraItem(new Item.Properties().durability(432).rarity(Rarity.EPIC)));
    public static final Item DRAGON_EGG = block(Blocks.DRAGON_EGG, new Item.Properties().rarity(Rarity.EPIC));
    public static final Item CHEST = block(Blocks.CHEST, new Item.Properties().component(DataComponents.CONTAINER, ItemContainerContents.EMPTY));
    public static final Item SHULKER_BOX = block(Blocks.SHULKER_BOX, new Item.Properties().stacksTo(1)
            .component(DataComponents.CONTAINER, ItemContainerContents.EMPTY));
    public static final Item OBSIDIAN = block(Blocks.OBSIDIAN, new Item.Properties());
    public static final Item ANVIL = block(Blocks.ANVIL, new Item.Properties());
    public static final Item NETHERITE_BLOCK = block(Blocks.NETHERITE_BLOCK, new Item.Properties().fireResistant());
    public static final Item CARVED_PUMPKIN = block(Blocks.CARVED_PUMPKIN, new Item.Properties());

    private static Item armor(String name, Holder<ArmorMaterial> material, ArmorItem.Type type, int factor, UnaryOperator<Item.Properties> extra) {
        return register(name, new ArmorItem(material, type, extra.apply(new Item.Properties().durability(type.getDurability(factor)))));
    }

    private static Item block(Block block, Item.Properties properties) {
        BlockItem item = new BlockItem(block, properties);
        Item.BY_BLOCK.put(block, item);
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), item);
    }

    public static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
