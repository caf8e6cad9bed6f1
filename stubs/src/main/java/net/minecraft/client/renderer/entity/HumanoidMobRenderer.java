// Stand-in for Minecraft 1.21.1's HumanoidMobRenderer: a humanoid body with armour, elytra and head layers (used for any living entity).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidMobRenderer<T extends LivingEntity> extends LivingEntityRenderer<T, HumanoidModel<T>> {
    private final ResourceLocation texture;

    /**
     * Adds an armour layer and no held-item layer; Minecraft's HumanoidMobRenderer adds head,
     * elytra and held-item layers and leaves armour to its subclasses.
     */
    public HumanoidMobRenderer(ResourceLocation texture) {
        super(new HumanoidModel<>());
        this.texture = texture;
        addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel<>(), new HumanoidModel<>()));
        addLayer(new ElytraLayer<>(this));
        addLayer(new CustomHeadLayer<>(this));
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) { return texture; }
}
