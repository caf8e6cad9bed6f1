package soldavan.client;

import com.mojang.blaze3d.vertex.PoseStack;

import soldavan.fusion.Appearance;
import soldavan.fusion.FusionContents;
import soldavan.fusion.FusionTree;
import soldavan.registry.ModComponents;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix4f;

/**
 * Renders a fused item: a single shown leaf as that item, with a left or right marker on GUI
 * icons, or several shown leaves each through {@link CutBuffers} so they blend into one icon.
 */
public final class FusedItemRenderer extends BlockEntityWithoutLevelRenderer {

    private static final ResourceLocation MARKER_LEFT =
            ResourceLocation.fromNamespaceAndPath("soldavan", "item/fusion_marker_left");
    private static final ResourceLocation MARKER_RIGHT =
            ResourceLocation.fromNamespaceAndPath("soldavan", "item/fusion_marker_right");

    public FusedItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(
            ItemStack stack,
            ItemDisplayContext context,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int light,
            int overlay) {
        ItemRenderer items = Minecraft.getInstance().getItemRenderer();
        FusionContents contents = stack.get(ModComponents.FUSION.get());

        poseStack.pushPose();
        // Moves to the centre of the unit block that item models are drawn around.
        poseStack.translate(0.5F, 0.5F, 0.5F);

        // A stack without fusion contents draws as an iron chestplate.
        if (contents == null) {
            items.renderStatic(
                    new ItemStack(Items.IRON_CHESTPLATE), context, light, overlay, poseStack, buffers, null, 0);
            poseStack.popPose();
            return;
        }

        List<ItemStack> leaves = FusionTree.shownLeaves(stack);

        if (leaves.size() <= 1) {
            // Draws as the single leaf, plus a left or right marker on GUI icons. Without a leaf it
            // draws as an iron chestplate, since drawing the stack itself would come back here.
            ItemStack leaf = leaves.isEmpty() ? new ItemStack(Items.IRON_CHESTPLATE) : leaves.getFirst();
            items.renderStatic(leaf, context, light, overlay, poseStack, buffers, null, 0);
            // Markers are drawn on GUI icons only and never for ABOMINATION. Any appearance other
            // than LEFT gets the right marker.
            if (context == ItemDisplayContext.GUI && contents.appearance() != Appearance.ABOMINATION)
                marker(
                        items,
                        contents.appearance() == Appearance.LEFT ? MARKER_LEFT : MARKER_RIGHT,
                        poseStack,
                        buffers,
                        light,
                        overlay);
        } else {
            // One frame is shared by all leaves, so their cells are cut in the same noise space
            // and fit together.
            Matrix4f frame =
                    NoiseFrames.item(poseStack.last().pose());

            for (int k = 0; k < leaves.size(); k++) {
                // Leaf k of n gets its own cut buffers, which are finished before the next leaf
                // draws.
                CutBuffers cut = new CutBuffers(buffers, frame, k, leaves.size());
                items.renderStatic(leaves.get(k), context, light, overlay, poseStack, cut, null, 0);
                cut.finish();
            }
        }
        poseStack.popPose();
    }

    /** Draws a standalone marker model just in front of the icon ({@code renderModelLists}). */
    private static void marker(
            ItemRenderer items, ResourceLocation model, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        BakedModel baked =
                Minecraft.getInstance().getModelManager().getModel(ModelResourceLocation.standalone(model));

        poseStack.pushPose();
        // This undoes the centring and sets the marker 0.02 in front of the icon (0.5 - 0.48).
        poseStack.translate(-0.5F, -0.5F, -0.48F);
        // The marker is drawn in each of its model's render types, each with its own buffer.
        for (RenderType type : baked.getRenderTypes(ItemStack.EMPTY, true)) {
            items.renderModelLists(baked, ItemStack.EMPTY, light, overlay, poseStack, buffers.getBuffer(type));
        }
        poseStack.popPose();
    }
}
