// Stand-in for Minecraft 1.21.1's ArmorStand: a living decoration holding two hand and four armour stacks.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.EMPTY);
    private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.EMPTY);

    public ArmorStand(Level level) {
        super(level);
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(level);
        setPos(x, y, z);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handItems.get(slot.getIndex());
            case HUMANOID_ARMOR -> armorItems.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return armorItems;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Sets stacks without calling onEquipItem, so no equip sound plays, unlike Minecraft's
        // armour stand.
        switch (slot.getType()) {
            case HAND -> handItems.set(slot.getIndex(), stack);
            case HUMANOID_ARMOR -> armorItems.set(slot.getIndex(), stack);
            default -> { }
        }
    }
}
