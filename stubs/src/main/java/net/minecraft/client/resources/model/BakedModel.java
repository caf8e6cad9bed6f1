// Stand-in for Minecraft 1.21.1's BakedModel (with NeoForge's render type extension): quads plus render types.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.world.item.ItemStack;

public interface BakedModel {
    /**
     * Takes no block state, face or random source; Minecraft's getQuads selects quads by them.
     */
    List<BakedQuad> getQuads();

    default boolean isCustomRenderer() { return false; }

    default List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) { return List.of(RenderType.cutout()); }
}
