// Stand-in for Minecraft 1.21.1's ItemRenderer: one model quad per item, or a builtin/entity model's custom renderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.*;

import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.*;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;


public class ItemRenderer {
    private final ModelManager modelManager;
    private final BlockEntityWithoutLevelRenderer blockEntityRenderer;

    public ItemRenderer(ModelManager modelManager, BlockEntityWithoutLevelRenderer blockEntityRenderer) {
        this.modelManager = modelManager;
        this.blockEntityRenderer = blockEntityRenderer;
    }

    public BlockEntityWithoutLevelRenderer getBlockEntityRenderer() { return blockEntityRenderer; }

    /**
     * Ignores level, entity and seed, so no item overrides apply; Minecraft resolves the model's
     * overrides with them.
     */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return modelManager.getItemModel(stack.getItem());
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
            MultiBufferSource buffers, Level level, int seed) {
        if (stack.isEmpty()) return;
        BakedModel model = getModel(stack, level, null, seed);
        poseStack.pushPose();
        // Only this centring translate is applied; Minecraft first applies the model's transform
        // for the display context and hand.
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        if (model.isCustomRenderer()) {
            IClientItemExtensions.of(stack).getCustomRenderer().renderByItem(stack, context, poseStack, buffers, light, overlay);
        } else {
            for (RenderType type : model.getRenderTypes(stack, true))
                renderModelLists(model, stack, light, overlay, poseStack, buffers.getBuffer(type));
            if (stack.hasFoil())
                renderModelLists(model, stack, light, overlay, poseStack, buffers.getBuffer(RenderType.glint()));
        }
        poseStack.popPose();
    }

    public void renderModelLists(BakedModel model, ItemStack stack, int light, int overlay, PoseStack poseStack,
            VertexConsumer buffer) {
        // Every quad gets white colour; Minecraft tints quads by their tint index through the item
        // colours.
        for (BakedQuad quad : model.getQuads()) buffer.putBulkData(poseStack.last(), quad, 1F, 1F, 1F, 1F, light, overlay);
    }
}
