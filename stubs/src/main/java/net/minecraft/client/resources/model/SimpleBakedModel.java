// Stand-in for Minecraft 1.21.1's SimpleBakedModel: one quad drawn in one render type.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SimpleBakedModel implements BakedModel {
    public final ResourceLocation texture;
    private final RenderType renderType;

    public SimpleBakedModel(ResourceLocation texture) {
        this.texture = texture;
        this.renderType = RenderType.entityCutout(texture);
    }

    @Override
    public List<BakedQuad> getQuads() { return List.of(BakedQuad.UNIT); }

    @Override
    public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) { return List.of(renderType); }
}
