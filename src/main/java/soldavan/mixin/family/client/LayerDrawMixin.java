/*
 * Replaces LivingEntityRenderer's per-layer render call with two hand-offs to FusedLayers. plain()
 * receives a callback that makes the original call unchanged. afterLayer() receives a callback
 * that reruns the same layer with a buffer source of its choosing. All other arguments are passed
 * through exactly as received, so the layer sees the same pose, light and animation values in both
 * passes.
 */
package soldavan.mixin.family.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;

import soldavan.client.FusedLayers;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Draws each layer through {@link FusedLayers}: plainly, then again for the leaves of fused slots. */
@Mixin(LivingEntityRenderer.class)
public abstract class LayerDrawMixin {

    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/layers/RenderLayer;render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/Entity;FFFFFF)V"))
    private void soldavan$fused(RenderLayer<?, ?> layer, PoseStack pose, MultiBufferSource buffers, int light, Entity entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch,
            Operation<Void> original) {
        // Whether the unmodified draw happens is left to FusedLayers.plain, which gets the
        // original call only as a callback.
        FusedLayers.plain(layer, entity, () -> original.call(layer, pose, buffers, light, entity,
                limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch));
        // Only the buffer source differs in this callback, so FusedLayers can send the layer's
        // vertices somewhere else while the layer repeats the same draw.
        FusedLayers.afterLayer(layer, entity, pose, buffers, to -> original.call(layer, pose, to, light, entity,
                limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch));
    }
}
