// Stand-in for Minecraft 1.21.1's DamageSource: a damage type holder plus the entities behind the damage.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public DamageSource(ResourceKey<DamageType> type) { this(DamageTypes.holder(type)); }

    public Entity getEntity() { return causingEntity; }

    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }

    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
}
