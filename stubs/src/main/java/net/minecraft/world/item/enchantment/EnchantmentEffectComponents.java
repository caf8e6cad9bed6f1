// Stand-in for Minecraft 1.21.1's EnchantmentEffectComponents: the effect component types enchantments carry.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;

/**
 * Only these two of vanilla's enchantment effect component types exist here, so no other effect
 * can be attached to an enchantment.
 */
public interface EnchantmentEffectComponents {
    DataComponentType<Unit> PREVENT_EQUIPMENT_DROP = register("prevent_equipment_drop");
    DataComponentType<Unit> PREVENT_ARMOR_CHANGE = register("prevent_armor_change");

    private static DataComponentType<Unit> register(String name) {
        return Registry.register(BuiltInRegistries.ENCHANTMENT_EFFECT_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                DataComponentType.<Unit>builder().persistent(Codec.unit(Unit.INSTANCE)).build());
    }
}
