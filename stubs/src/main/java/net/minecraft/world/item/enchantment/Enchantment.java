// Stand-in for Minecraft 1.21.1's Enchantment: description, definition (supported items, levels, slots), exclusive set and effects.
package net.minecraft.world.item.enchantment;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.chat.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, EnchantmentDefinition definition, Set<ResourceKey<Enchantment>> exclusiveSet, DataComponentMap effects) {
    /**
     * Minecraft's definition takes item holder sets plus minimum and maximum costs; this stub
     * takes predicates and has no costs.
     */
    public static EnchantmentDefinition definition(Predicate<ItemStack> supportedItems, Predicate<ItemStack> primaryItems, int weight,
                                                   int maxLevel, int anvilCost, EquipmentSlotGroup... slots) {
        return new EnchantmentDefinition(supportedItems, primaryItems, weight, maxLevel, anvilCost, List.of(slots));
    }

    public boolean isSupportedItem(ItemStack stack) { return definition.supportedItems.test(stack); }

    public boolean isPrimaryItem(ItemStack stack) { return isSupportedItem(stack) && definition.primaryItems.test(stack); }

    public boolean canEnchant(ItemStack stack) { return isSupportedItem(stack); }

    public int getMaxLevel() { return definition.maxLevel; }

    public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
        return !a.equals(b) && !excludes(a, b) && !excludes(b, a);
    }

    private static boolean excludes(Holder<Enchantment> a, Holder<Enchantment> b) {
        return b.unwrapKey().map(a.value().exclusiveSet::contains).orElse(false);
    }

    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        MutableComponent name = enchantment.value().description().copy();
        // withStyle replaces any color the description already has; Minecraft merges the styles so
        // that the description's own color stays.
        name.withStyle(enchantment.is(EnchantmentTags.CURSE) ? ChatFormatting.RED : ChatFormatting.GRAY);
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }

    public record EnchantmentDefinition(Predicate<ItemStack> supportedItems, Predicate<ItemStack> primaryItems, int weight, int maxLevel,
                                        int anvilCost, List<EquipmentSlotGroup> slots) {}
}
