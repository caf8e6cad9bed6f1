// Stand-in for Minecraft 1.21.1's EntityModel: draws itself as one quad.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.*;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    /**
     * Draws one fixed quad; Minecraft leaves this method abstract.
     */
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        buffer.putBulkData(poseStack.last(), BakedQuad.UNIT, (color >> 16 & 0xFF) / 255F, (color >> 8 & 0xFF) / 255F,
                (color & 0xFF) / 255F, (color >>> 24) / 255F, packedLight, packedOverlay);
    }
}
