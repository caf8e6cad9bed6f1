// Stand-in for Minecraft 1.21.1's Enchantments: keys of the vanilla enchantments the host needs, registered with vanilla definitions.
package net.minecraft.world.item.enchantment;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.*;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.*;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.*;

public class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = key("fire_protection");
    public static final ResourceKey<Enchantment> FEATHER_FALLING = key("feather_falling");
    public static final ResourceKey<Enchantment> BLAST_PROTECTION = key("blast_protection");
    public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = key("projectile_protection");
    public static final ResourceKey<Enchantment> THORNS = key("thorns");
    public static final ResourceKey<Enchantment> BINDING_CURSE = key("binding_curse");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> MENDING = key("mending");
    public static final ResourceKey<Enchantment> VANISHING_CURSE = key("vanishing_curse");

    static {
        // Vanilla defines enchantments in data-pack registries, and its Enchantments class holds
        // only the keys. This stub instead registers fixed definitions into
        // BuiltInRegistries.ENCHANTMENT when the class loads, and it chooses items by stack
        // predicates rather than by item tags.
        Set<ResourceKey<Enchantment>> protections = Set.of(PROTECTION, FIRE_PROTECTION, BLAST_PROTECTION, PROJECTILE_PROTECTION);
        Predicate<ItemStack> armor = s -> s.getItem() instanceof ArmorItem a && a.getType() != ArmorItem.Type.BODY;
        Predicate<ItemStack> feet = s -> s.getItem() instanceof ArmorItem a && a.getEquipmentSlot() == EquipmentSlot.FEET;
        Predicate<ItemStack> chest = s -> s.getItem() instanceof ArmorItem a && a.getEquipmentSlot() == EquipmentSlot.CHEST;
        Predicate<ItemStack> durability = s -> s.getItem().components().has(DataComponents.MAX_DAMAGE);
        Predicate<ItemStack> equippable = s -> Equipable.get(s) != null;
        DataComponentMap none = DataComponentMap.EMPTY;
        // Only BINDING_CURSE and VANISHING_CURSE carry effect components here. Vanilla also gives
        // protection, thorns, unbreaking and mending their effects, so none of those act with this
        // stub.
        register(PROTECTION, Enchantment.definition(armor, armor, 10, 4, 1, EquipmentSlotGroup.ARMOR), protections, none);
        register(FIRE_PROTECTION, Enchantment.definition(armor, armor, 5, 4, 2, EquipmentSlotGroup.ARMOR), protections, none);
        register(FEATHER_FALLING, Enchantment.definition(feet, feet, 5, 4, 2, EquipmentSlotGroup.ARMOR), Set.of(), none);
        register(BLAST_PROTECTION, Enchantment.definition(armor, armor, 2, 4, 4, EquipmentSlotGroup.ARMOR), protections, none);
        register(PROJECTILE_PROTECTION, Enchantment.definition(armor, armor, 5, 4, 2, EquipmentSlotGroup.ARMOR), protections, none);
        register(THORNS, Enchantment.definition(armor, chest, 1, 3, 8, EquipmentSlotGroup.ANY), Set.of(), none);
        register(BINDING_CURSE, Enchantment.definition(equippable, equippable, 1, 1, 8, EquipmentSlotGroup.ARMOR), Set.of(),
                DataComponentMap.builder().set(EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE, Unit.INSTANCE).build());
        register(UNBREAKING, Enchantment.definition(durability, durability, 5, 3, 2, EquipmentSlotGroup.ANY), Set.of(), none);
        register(MENDING, Enchantment.definition(durability, durability, 2, 1, 4, EquipmentSlotGroup.ANY), Set.of(), none);
        register(VANISHING_CURSE, Enchantment.definition(durability.or(equippable), durability.or(equippable), 1, 1, 8, EquipmentSlotGroup.ANY),
                Set.of(), DataComponentMap.builder().set(EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP, Unit.INSTANCE).build());
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    private static void register(ResourceKey<Enchantment> key, Enchantment.EnchantmentDefinition definition, Set<ResourceKey<Enchantment>> exclusive,
                                 DataComponentMap effects) {
        Component description = Component.translatable("enchantment." + key.location().getNamespace() + "." + key.location().getPath());
        Registry.register(BuiltInRegistries.ENCHANTMENT, key, new Enchantment(description, definition, exclusive, effects));
    }
}
