// Stand-in for Minecraft 1.21.1's EnchantmentHelper: enchantment effect and level queries on stacks.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.*;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        for (Holder<Enchantment> e : stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).keySet()) {
            if (e.value().effects().has(effect)) return true;
        }
        return false;
    }
}
