// Stand-in for Minecraft 1.21.1's DamageTypes: keys of the vanilla damage types the host uses, registered as built-ins.
package net.minecraft.world.damagesource;

import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;

public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire", 0.1F);
    ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire", 0);
    ResourceKey<DamageType> LAVA = register("lava", "lava", 0.1F);
    ResourceKey<DamageType> FALL = register("fall", "fall", 0);
    ResourceKey<DamageType> CACTUS = register("cactus", "cactus", 0.1F);
    ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion", 0.1F);
    ResourceKey<DamageType> GENERIC = register("generic", "generic", 0);
    ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill", 0);

    static Holder<DamageType> holder(ResourceKey<DamageType> key) { return BuiltInRegistries.DAMAGE_TYPE.getHolderOrThrow(key); }

    /**
     * Registers each type in a built-in registry when the interface loads, whereas Minecraft loads
     * damage types from data into a registry reached through RegistryAccess.
     */
    private static ResourceKey<DamageType> register(String name, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.DAMAGE_TYPE, key, new DamageType(msgId, exhaustion));
        return key;
    }
}
