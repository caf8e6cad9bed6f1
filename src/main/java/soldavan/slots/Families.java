package soldavan.slots;

import soldavan.platform.Mc;

import java.util.regex.Pattern;

import net.minecraft.world.item.ItemStack;

/**
 * Which set a material item belongs to: its armor set key, else its item class name with the slot words
 * removed.
 */
public final class Families {
	private Families() {}

	/**
	 * Chestplate precedes Chest in the alternation, so the whole word is removed rather than
	 * leaving "plate".
	 */
	private static final Pattern SLOT_WORDS = Pattern.compile("Helmet|Chestplate|Leggings|Boots|Head|Chest|Legs|Feet");

	/** The family of a leaf material: its armor set key, else its item class name without slot words. */
	public static String familyKey(ItemStack leaf) {
		// Matching is case-sensitive and runs over the full name, package segments included. For
		// example, x.IronHelmetItem gives class:x.IronItem.
		return Mc.armorSetKey(leaf)
				.orElseGet(() -> "class:" + SLOT_WORDS.matcher(leaf.getItem().getClass().getName()).replaceAll(""));
	}
}
