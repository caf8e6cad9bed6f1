// Stand-in for Minecraft 1.21.1's Attributes: vanilla attributes as registry holders.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Attributes {
    public static final Holder<Attribute> ARMOR = register("generic.armor", 0, 0, 30);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("generic.armor_toughness", 0, 0, 20);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", 0, 0, 1);
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", 20, 1, 1024);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("generic.movement_speed", 0.7, 0, 1024);

    private static Holder<Attribute> register(String name, double dflt, double min, double max) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.withDefaultNamespace(name),
                new RangedAttribute("attribute.name." + name, dflt, min, max));
    }
}
