// Stand-in for Minecraft 1.21.1's ArmorItem: armour of a material for one slot, with vanilla armour attribute modifiers.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item implements Equipable {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    /**
     * Registers no dispenser behaviour, unlike Minecraft's ArmorItem constructor, which lets a
     * dispenser put the armour on an entity in front of it.
     */
    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties.attributes(modifiers(material.value(), type)));
        this.material = material;
        this.type = type;
    }

    private static ItemAttributeModifiers modifiers(ArmorMaterial m, Type type) {
        ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(type.getSlot());
        ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type.getName());
        b.add(Attributes.ARMOR, new AttributeModifier(id, m.getDefense(type), AttributeModifier.Operation.ADD_VALUE), group);
        b.add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, m.toughness(), AttributeModifier.Operation.ADD_VALUE), group);
        if (m.knockbackResistance() > 0) {
            b.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, m.knockbackResistance(), AttributeModifier.Operation.ADD_VALUE), group);
        }
        return b.build();
    }

    public Holder<ArmorMaterial> getMaterial() { return material; }

    public Type getType() { return type; }

    @Override
    public EquipmentSlot getEquipmentSlot() { return type.getSlot(); }

    @Override
    public Holder<SoundEvent> getEquipSound() { return material.value().equipSound(); }

    @Override
    public int getEnchantmentValue() { return material.value().enchantmentValue(); }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return material.value().repairIngredient().get().test(repair); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return swapWithEquipmentSlot(this, level, player, hand);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, 16, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, 15, "leggings"),
        BOOTS(EquipmentSlot.FEET, 13, "boots"),
        BODY(EquipmentSlot.BODY, 16, "body");

        private final EquipmentSlot slot;
        private final int unitDurability;
        private final String name;

        Type(EquipmentSlot slot, int unitDurability, String name) {
            this.slot = slot;
            this.unitDurability = unitDurability;
            this.name = name;
        }

        public EquipmentSlot getSlot() { return slot; }
        public int getDurability(int factor) { return unitDurability * factor; }
        public String getName() { return name; }
    }
}
