// Stand-in for Minecraft 1.21.1's PlayerRenderer (with NeoForge's player render events).
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.*;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.*;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Every player gets this wide default skin here, where Minecraft reads each player's own skin
     * texture.
     */
    private static final ResourceLocation SKIN = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public PlayerRenderer() {
        super(new PlayerModel<>());
        // Only three layers; Minecraft's player renderer also adds held items, stuck arrows, the
        // cape, parrots and several more.
        addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel<>(), new HumanoidModel<>()));
        addLayer(new ElytraLayer<>(this));
        addLayer(new CustomHeadLayer<>(this));
    }

    @Override
    public void render(AbstractClientPlayer entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(entity, this, partialTick, poseStack, buffers, packedLight))
                .isCanceled()) return;
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(entity, this, partialTick, poseStack, buffers, packedLight));
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer entity) { return SKIN; }
}
