// Stand-in for Minecraft 1.21.1's CustomHeadLayer: draws a non-armour item worn on the head through the item renderer.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.*;

public class CustomHeadLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    public CustomHeadLayer(RenderLayerParent<T, M> renderer) { super(renderer); }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack stack = entity.getItemBySlot(EquipmentSlot.HEAD);
        if (stack.isEmpty() || stack.getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == EquipmentSlot.HEAD)
            return;
        poseStack.pushPose();
        poseStack.translate(0F, -0.25F, 0F);
        poseStack.scale(0.625F, -0.625F, -0.625F);
        // Skull blocks go through the item renderer like any item; Minecraft draws them with the
        // skull block renderer and follows the head part's pose instead of a fixed offset.
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.HEAD, packedLight,
                OverlayTexture.NO_OVERLAY, poseStack, buffers, null, 0);
        poseStack.popPose();
    }
}
