package soldavan.fusion;

import com.mojang.datafixers.util.Pair;

import soldavan.registry.ModComponents;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * The inverse of {@link FusionFactory}: wear is carried over as a fraction and the fusion's enchantments and
 * extra data are handed back to the pieces.
 */
public final class FusionSplitter {
    private FusionSplitter() {}

    /** Split the fused root into its two sides. */
    public static Pair<ItemStack, ItemStack> split(ItemStack fused) {
        FusionContents f = fused.get(ModComponents.FUSION.get());
        if (f == null) throw new IllegalArgumentException("not a fusion");
        // Read from the root before anything is split, then applied alike to both halves.
        double fraction = wearFraction(fused);
        // The fusion's enchantments are offered to the left side first, then to the right.
        var pushed = pushEnchantments(f.left().copy(), f.right().copy(), FusionEnchantments.raw(fused));
        ItemStack left = applyWear(pushed.getFirst(), fraction);
        ItemStack right = applyWear(pushed.getSecond(), fraction);
        // The extra data goes to one side only, chosen by looking at the original sides.
        FusionData.apply(FusionData.rightIsPrimary(f.left(), f.right()) ? right : left, FusionData.changes(fused, f.left(), f.right()));
        return Pair.of(left, right);
    }

    /** Detach one leaf and return what remains. {@code leafIndex} is in {@link FusionTree#leaves} order;
     *  the freed piece receives the fusion's wear fraction.
     */
    public static ItemStack detach(ItemStack fused, int leafIndex, ItemStack free) {
        double fraction = wearFraction(fused);
        ItemStack remaining = without(fused, leafIndex, free);
        // free is changed in place, so the returned value is not needed.
        applyWear(free, fraction);
        if (FusionTree.isFusion(remaining)) {
            if (remaining.isDamageableItem()) {
                // Wear is applied against the rebuilt node's new maximum. With a fraction of 0.3
                // and a max of 250, the damage is 75.
                remaining.setDamageValue(Math.min((int)Math.round(fraction * remaining.getMaxDamage()), remaining.getMaxDamage() - 1));
            }
            return remaining;
        }
        return applyWear(remaining, fraction);
    }

    /** The fused piece minus one leaf, rebuilt along the path to that leaf. */
    private static ItemStack without(ItemStack fused, int leafIndex, ItemStack free) {
        FusionContents f = fused.get(ModComponents.FUSION.get());
        if (f == null) throw new IllegalArgumentException("not a fusion");
        var enchantments = FusionEnchantments.raw(fused);
        Map<DataComponentType<?>, Object> extras = FusionData.changes(fused, f.left(), f.right());
        int leftCount = FusionTree.leafCount(f.left());
        // Leaves are numbered left subtree first. With 3 leaves on the left and 2 on the right,
        // index 4 falls on the right side at position 1.
        boolean freeIsLeft = leafIndex < leftCount;
        ItemStack freeSide = freeIsLeft ? f.left() : f.right();
        ItemStack keepSide = freeIsLeft ? f.right() : f.left();
        // The freed side is a single leaf, so this node collapses into the kept side. The swap
        // keeps left-first placement of enchantments while leaving the kept side in the second
        // slot either way.
        if (!FusionTree.isFusion(freeSide)) {
            var pushed = freeIsLeft
                    ? pushEnchantments(free, keepSide.copy(), enchantments)
                    : swap(pushEnchantments(keepSide.copy(), free, enchantments));
            ItemStack kept = pushed.getSecond();
            FusionData.apply(kept, extras);
            return kept;
        }
        int indexInSide = freeIsLeft ? leafIndex : leafIndex - leftCount;
        ItemStack reduced = without(freeSide, indexInSide, free);
        // Rebuild this node around the reduced side and recompute its stats.
        ItemStack result = fused.copy();
        result.set(ModComponents.FUSION.get(),
                freeIsLeft
                        ? new FusionContents(reduced, f.right(), f.appearance())
                        : new FusionContents(f.left(), reduced, f.appearance()));
        FusionFactory.refresh(result);
        FusionContents root = result.get(ModComponents.FUSION.get());
        // The node's carried data is cleared and rebuilt from its new children, so data from the
        // freed leaf does not linger.
        FusionData.strip(result);
        FusionData.carryInto(result, root.left(), root.right());
        // The node's own extra data is applied last, over what was carried in from its children.
        FusionData.apply(result, extras);
        return result;
    }

    private static double wearFraction(ItemStack fused) {
        // Zero when the piece cannot wear; the max > 0 guard avoids dividing by zero. For example,
        // 120 damage out of 400 gives 0.3.
        return fused.isDamageableItem() && fused.getMaxDamage() > 0
                ? (double) fused.getDamageValue() / fused.getMaxDamage()
                : 0.0;
    }

    private static Pair<ItemStack, ItemStack> swap(Pair<ItemStack, ItemStack> p) {
        return Pair.of(p.getSecond(), p.getFirst());
    }

    /** Place each enchantment on the first side that takes it, otherwise on the second; what neither side takes is
     *  reported as lost. */
    private static Pair<ItemStack, ItemStack> pushEnchantments(ItemStack left, ItemStack right, ItemEnchantments enchantments) {
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            ItemStack placed = FusionEnchantments.placeOnce(left, entry.getKey(), entry.getIntValue());
            if (placed != null) { left = placed; continue; }
            placed = FusionEnchantments.placeOnce(right, entry.getKey(), entry.getIntValue());
            if (placed != null) { right = placed; continue; }
            // An enchantment that neither side accepts is reported rather than silently dropped.
            FusionEnchantments.lost(entry.getKey(), entry.getIntValue());
        }
        return Pair.of(left, right);
    }

    private static ItemStack applyWear(ItemStack half, double fraction) {
        if (half.isDamageableItem()) {
            // The clamp to max - 1 keeps a fraction near 1 from leaving the half broken.
            half.setDamageValue(Math.min((int)Math.round(fraction * half.getMaxDamage()), half.getMaxDamage() - 1));
        }
        return half;
    }
}
