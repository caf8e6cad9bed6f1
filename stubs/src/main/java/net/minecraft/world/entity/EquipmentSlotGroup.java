// Stand-in for Minecraft 1.21.1's EquipmentSlotGroup: named sets of equipment slots for attribute modifiers.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;

public enum EquipmentSlotGroup implements StringRepresentable {
    ANY("any", s -> true),
    MAINHAND("mainhand", s -> s == EquipmentSlot.MAINHAND),
    OFFHAND("offhand", s -> s == EquipmentSlot.OFFHAND),
    HAND("hand", s -> s.getType() == EquipmentSlot.Type.HAND),
    FEET("feet", s -> s == EquipmentSlot.FEET),
    LEGS("legs", s -> s == EquipmentSlot.LEGS),
    CHEST("chest", s -> s == EquipmentSlot.CHEST),
    HEAD("head", s -> s == EquipmentSlot.HEAD),
    ARMOR("armor", EquipmentSlot::isArmor),
    BODY("body", s -> s == EquipmentSlot.BODY);

    public static final Codec<EquipmentSlotGroup> CODEC = StringRepresentable.fromEnum(EquipmentSlotGroup::values);
    private final String name;
    private final Predicate<EquipmentSlot> predicate;

    EquipmentSlotGroup(String name, Predicate<EquipmentSlot> predicate) {
        this.name = name;
        this.predicate = predicate;
    }

    public boolean test(EquipmentSlot slot) { return predicate.test(slot); }
    @Override public String getSerializedName() { return name; }

    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> MAINHAND;
            case OFFHAND -> OFFHAND;
            case FEET -> FEET;
            case LEGS -> LEGS;
            case CHEST -> CHEST;
            case HEAD -> HEAD;
            case BODY -> BODY;
        };
    }
}
