// Stand-in for Minecraft 1.21.1's ElytraLayer (with NeoForge's shouldRender): draws an elytra worn in the chest slot.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.*;

public class ElytraLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private static final ResourceLocation WINGS = ResourceLocation.withDefaultNamespace("textures/entity/elytra.png");
    /**
     * An anonymous EntityModel rather than Minecraft's ElytraModel, which is posed from the
     * entity's animation.
     */
    private final EntityModel<T> elytraModel = new EntityModel<>() {};

    public ElytraLayer(RenderLayerParent<T, M> renderer) { super(renderer); }

    public boolean shouldRender(ItemStack stack, T entity) { return stack.getItem() instanceof ElytraItem; }

    /**
     * Always the default wings here; Minecraft gives players their skin's elytra texture, or their
     * cape, when they have one.
     */
    public ResourceLocation getElytraTexture(ItemStack stack, T entity) { return WINGS; }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack stack = entity.getItemBySlot(EquipmentSlot.CHEST);
        if (!shouldRender(stack, entity)) return;
        poseStack.pushPose();
        poseStack.translate(0F, 0F, 0.125F);
        elytraModel.renderToBuffer(poseStack, buffers.getBuffer(RenderType.armorCutoutNoCull(getElytraTexture(stack, entity))),
                packedLight, OverlayTexture.NO_OVERLAY, -1);
        if (stack.hasFoil())
            elytraModel.renderToBuffer(poseStack, buffers.getBuffer(RenderType.armorEntityGlint()), packedLight,
                    OverlayTexture.NO_OVERLAY, -1);
        poseStack.popPose();
    }
}
