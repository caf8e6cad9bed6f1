// Stand-in for Minecraft 1.21.1's SimpleBakedModel: one quad drawn in one render type, or a builtin/entity model.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SimpleBakedModel implements BakedModel {
    public final ResourceLocation texture;
    private final RenderType renderType;
    private final boolean customRenderer;

    public SimpleBakedModel(ResourceLocation texture, boolean customRenderer) {
        this.texture = texture;
        this.customRenderer = customRenderer;
        this.renderType = RenderType.entityCutout(texture);
    }

    /**
     * Every model returns the same unit quad whatever its texture; the texture only changes the
     * render type the quad is drawn in.
     */
    @Override
    public List<BakedQuad> getQuads() { return List.of(BakedQuad.UNIT); }

    @Override
    public boolean isCustomRenderer() { return customRenderer; }

    @Override
    public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) { return List.of(renderType); }
}
