/*
 * Registers the mod's items under the soldavan namespace: four single-stack fused armor pieces
 * kept in a map by slot, three materials, and block items for four ModBlocks entries.
 */
package soldavan.registry;

import soldavan.fusion.FusedArmorItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
	private ModItems() {}

	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("soldavan");

	/**
	 * Iterates in EquipmentSlot declaration order, not in the order the static block inserts.
	 */
	public static final Map<EquipmentSlot, DeferredItem<FusedArmorItem>> CONGLOMERATE =
			new EnumMap<>(EquipmentSlot.class);

	static {
		// Static initializers run in textual order, so this block sees CONGLOMERATE already
		// created; moving the map below it would leave it null here.
		register(EquipmentSlot.HEAD, "conglomerate_helmet");
		register(EquipmentSlot.CHEST, "conglomerate_chestplate");
		register(EquipmentSlot.LEGS, "conglomerate_leggings");
		register(EquipmentSlot.FEET, "conglomerate_boots");
	}

	/**
	 * Registers an item whose factory hands the slot to FusedArmorItem and caps stacks at one,
	 * then stores the returned holder under that slot.
	 */
	private static void register(EquipmentSlot slot, String name) {
		CONGLOMERATE.put(slot, ITEMS.registerItem(name,
				p -> new FusedArmorItem(p, slot),
				new Item.Properties().stacksTo(1)));
	}

	/**
	 * The glint override shows the enchanted shimmer without any enchantment.
	 */
	public static final DeferredItem<Item> NETHER_STAR_MESH = ITEMS.registerSimpleItem("nether_star_mesh",
			new Item.Properties().rarity(Rarity.UNCOMMON)
					.component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
	public static final DeferredItem<Item> DRAGON_MESH =
			ITEMS.registerSimpleItem("dragon_mesh", new Item.Properties().rarity(Rarity.EPIC));
	public static final DeferredItem<Item> DRAGON_SCALE =
			ITEMS.registerSimpleItem("dragon_scale", new Item.Properties().rarity(Rarity.RARE));

	// Blocks
	public static final DeferredItem<BlockItem> COMBINATION_TABLE = ITEMS.registerSimpleBlockItem(
			ModBlocks.COMBINATION_TABLE, new Item.Properties().rarity(Rarity.UNCOMMON));

	/**
	 * fireResistant keeps the dropped item from burning in fire or lava.
	 */
	public static final DeferredItem<BlockItem> ETERNAL_COMBINATION_TABLE = ITEMS.registerSimpleBlockItem(
			ModBlocks.ETERNAL_COMBINATION_TABLE, new Item.Properties().rarity(Rarity.EPIC).fireResistant());

	public static final DeferredItem<BlockItem> INFUSED_OBSIDIAN =
			ITEMS.registerSimpleBlockItem(ModBlocks.INFUSED_OBSIDIAN, new Item.Properties().rarity(Rarity.UNCOMMON));

	public static final DeferredItem<BlockItem> ENLIGHTENED_NETHERITE_BLOCK = ITEMS.registerSimpleBlockItem(
			ModBlocks.ENLIGHTENED_NETHERITE_BLOCK, new Item.Properties().rarity(Rarity.RARE).fireResistant());
}
