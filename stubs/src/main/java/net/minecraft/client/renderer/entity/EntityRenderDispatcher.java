// Stand-in for Minecraft 1.21.1's EntityRenderDispatcher: finds an entity's renderer by class and draws it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.*;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.*;

public class EntityRenderDispatcher {
    private final Map<Class<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();

    public EntityRenderDispatcher() {
        register(AbstractClientPlayer.class, new PlayerRenderer());
        register(LivingEntity.class, new HumanoidMobRenderer<>(ResourceLocation.withDefaultNamespace("textures/entity/zombie/zombie.png")));
    }

    public <T extends Entity> void register(Class<? extends T> type, EntityRenderer<T> renderer) {
        renderers.put(type, renderer);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // Walks the class chain, so any living entity without its own entry gets the
        // zombie-textured humanoid renderer; Minecraft keys renderers by entity type and by player
        // skin model.
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            EntityRenderer<?> r = renderers.get(c);
            if (r != null) return (EntityRenderer<? super T>) r;
        }
        return null;
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate((float) x, (float) y, (float) z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, buffers, packedLight);
        poseStack.popPose();
    }
}
