/*
 * Repeats armor, elytra and custom head layer drawing once per fused leaf, so a fused item in an
 * armor slot shows as its component pieces. afterLayer runs after a layer has drawn. For each
 * fused slot it picks the leaves that layer would draw, pins the slot to one leaf at a time
 * through RenderPin.call, and reruns the layer's Draw, sending output through CutBuffers when
 * several leaves blend. plain blanks a fused head slot while a custom head layer draws, and
 * renderEventView pins slots around other render code. Each entry point returns early while
 * RenderPin is active, so the draws started inside RenderPin.call are not expanded again.
 */
package soldavan.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import soldavan.fusion.FusionTree;
import soldavan.platform.Mc;
import soldavan.slots.RenderPin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * Draws the leaves of fused armor through the armor, elytra and custom head layers: each leaf
 * the layer draws is pinned into its slot via {@link RenderPin} and the layer's drawing repeated,
 * blending the leaves through {@link CutBuffers} where more than one blends.
 */
public final class FusedLayers {

    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Slots checked for fusions, in the order their leaves are drawn.
     */
    private static final EquipmentSlot[] ARMOR = {
        EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD
    };
    /**
     * Set after the first failure, so the error is logged only once.
     */
    private static boolean warned;

    private FusedLayers() {}

    /** A layer's drawing, repeated under a different {@link MultiBufferSource}. */
    @FunctionalInterface
    public interface Draw {
        void draw(MultiBufferSource buffers);
    }

    /**
     * Repeats the layer's drawing for every shown leaf of each fused slot that this layer draws.
     * Failures are logged once and the fused armor is then left undrawn.
     */
    public static void afterLayer(
            RenderLayer<?, ?> layer, Entity entity, PoseStack poseStack, MultiBufferSource buffers, Draw draw) {
        // Inside a pinned redraw the slots already hold single leaves, so expanding them again
        // would recurse.
        if (RenderPin.active() || !(entity instanceof LivingEntity living)) return;
        boolean armorLayer = layer instanceof HumanoidArmorLayer;
        boolean wingsLayer = layer instanceof ElytraLayer;
        boolean headLayer = layer instanceof CustomHeadLayer;
        if (!armorLayer && !wingsLayer && !headLayer) return;

        try {
            for (EquipmentSlot slot : ARMOR) {
                ItemStack raw =
                        Mc.slots(living)
                                .soldavan$raw(slot);
                if (!FusionTree.isFusion(raw)) continue;
                List<ItemStack> visual = FusionTree.shownLeaves(raw);
                // The armor layer takes leaves whose armor slot matches; the elytra layer takes
                // chest leaves it would render itself; the head layer takes head leaves that are
                // not armor items.
                Predicate<ItemStack> drawn =
                        armorLayer
                                ? leaf -> leaf.getItem() instanceof ArmorItem armor
                                        && armor.getEquipmentSlot() == slot
                                : wingsLayer
                                        ? leaf -> slot == EquipmentSlot.CHEST
                                                && wings((ElytraLayer) layer, leaf, living)
                                        : leaf -> slot == EquipmentSlot.HEAD
                                                && !(leaf.getItem() instanceof ArmorItem);
                List<ItemStack> pieces = new ArrayList<>();
                for (ItemStack leaf : visual) if (drawn.test(leaf)) pieces.add(leaf);
                // One frame per slot, taken from the current pose, so all leaves of the slot
                // sample the noise in the same space.
                Matrix4f frame = NoiseFrames.body(poseStack.last().pose());
                boolean inScreen = CustomArmorModels.inScreen();
                List<ItemStack> blended = new ArrayList<>(pieces.size());
                // Only blending leaves share out the noise. For example, with three pieces where
                // one custom model does not blend, blended holds two, and that piece draws whole.
                for (ItemStack piece : pieces) if (CustomArmorModels.blends(piece, inScreen)) blended.add(piece);
                for (ItemStack piece : pieces) {
                    // k is the piece's position among the blended pieces, or -1 when it does not
                    // blend.
                    int k = blended.indexOf(piece);
                    // Pins every slot: the fused slot to this piece and all others to empty, so
                    // the layer draws only this leaf.
                    ItemStack[] shown = new ItemStack[EquipmentSlot.values().length];
                    for (EquipmentSlot other : EquipmentSlot.values())
                        shown[other.ordinal()] = other == slot ? piece : ItemStack.EMPTY;
                    // Cut buffers are used only when this piece blends and at least two pieces do;
                    // a lone blending leaf draws with the plain buffers.
                    MultiBufferSource target =
                            k >= 0 && blended.size() > 1
                                    ? new CutBuffers(buffers, frame, k, blended.size())
                                    : buffers;
                    RenderPin.call(
                            living,
                            shown,
                            () -> {
                                if (target instanceof CutBuffers cutView)
                                    // Code that fetches the current buffer source during the draw
                                    // gets the cut buffers too.
                                    CutBufferSource.during(
                                            cutView,
                                            Minecraft.getInstance()
                                                    .renderBuffers()
                                                    .bufferSource(),
                                            () -> {
                                                draw.draw(cutView);
                                                return null;
                                            });
                                else draw.draw(target);
                                return null;
                            });
                    // Each piece gets its own CutBuffers, finished once its pinned draw returns
                    // and before the next piece starts.
                    if (target instanceof CutBuffers cutView) cutView.finish();
                }
            }
        } catch (RuntimeException e) {
            // Later failures are swallowed silently, and slots after the failing one are skipped
            // for this call.
            if (!warned) {
                warned = true;
                LOG.error(
                        "Soldavan: drawing fused armor of {} failed; it will not be drawn",
                        entity,
                        e);
            }
        }
    }

    /**
     * Runs a custom head layer with the head slot blanked while a fusion is worn there, since
     * {@link #afterLayer} draws its leaves instead.
     */
    public static void plain(RenderLayer<?, ?> layer, Entity entity, Runnable draw) {
        // Draws normally unless this is a custom head layer on a living entity, outside a pinned
        // draw, with a fusion in the head slot.
        if (!(layer instanceof CustomHeadLayer) || !(entity instanceof LivingEntity living) || RenderPin.active()
                || !FusionTree.isFusion(
                        Mc.slots(living).soldavan$raw(EquipmentSlot.HEAD))) {
            draw.run();
            return;
        }
        ItemStack[] shown = new ItemStack[EquipmentSlot.values().length];
        // Only the head entry is filled; the other entries are left null.
        shown[EquipmentSlot.HEAD.ordinal()] = ItemStack.EMPTY;
        RenderPin.call(
                living,
                shown,
                () -> {
                    draw.run();
                    return null;
                });
    }

    /**
     * Runs {@code post} with each fused armor slot pinned to its single visual leaf, or to empty
     * when it has several.
     */
    public static <T> T renderEventView(Entity entity, Supplier<T> post) {
        // Same guard as afterLayer: pinned redraws and non-living entities run post unchanged.
        if (RenderPin.active() || !(entity instanceof LivingEntity living)) return post.get();
        ItemStack[] shown = null;
        for (EquipmentSlot slot : ARMOR) {
            ItemStack raw =
                    Mc.slots(living)
                            .soldavan$raw(slot);
            if (!FusionTree.isFusion(raw)) continue;
            // Created only at the first fused slot, so entities without fusions run post unpinned.
            if (shown == null) shown = new ItemStack[EquipmentSlot.values().length];
            List<ItemStack> visual = FusionTree.visualLeaves(raw);
            // A slot with exactly one visual leaf shows it; zero or several leaves, for example
            // two, show empty.
            shown[slot.ordinal()] = visual.size() == 1 ? visual.getFirst() : ItemStack.EMPTY;
        }
        return shown == null ? post.get() : RenderPin.call(living, shown, post);
    }

    private static boolean wings(ElytraLayer layer, ItemStack leaf, LivingEntity entity) {
        // Defers to the elytra layer's own render check for this leaf and entity.
        return layer.shouldRender(leaf, entity);
    }
}
