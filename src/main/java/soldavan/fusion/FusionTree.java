package soldavan.fusion;

import soldavan.platform.Mc;
import soldavan.registry.ModComponents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Navigating the tree: reading a piece's leaf contents, recovering the original items, and listing the actual items of the visual appearance. */
public final class FusionTree {
    private FusionTree() {}

    public static boolean isFusion(ItemStack stack) {
        return stack.has(ModComponents.FUSION.get());
    }

    /** The leaf items of a piece, descending the fusion node tree in order from left to right. */
    public static List<ItemStack> leaves(ItemStack stack) {
        List<ItemStack> out = new ArrayList<>();
        collect(stack, out);
        return out;
    }

    private static void collect(ItemStack stack, List<ItemStack> out) {
        FusionContents f = stack.get(ModComponents.FUSION.get());
        if (f == null) {
            // A copy, so callers such as shownLeaves can change a leaf without touching the stored
            // contents.
            out.add(stack.copy());
        } else {
            collect(f.left(), out);
            collect(f.right(), out);
        }
    }

    /** The leaves that make up the piece's look, chosen recursively by each node's {@link Appearance}. */
    public static List<ItemStack> visualLeaves(ItemStack stack) {
        FusionContents f = stack.get(ModComponents.FUSION.get());
        if (f == null) return List.of(stack.copy());
        return switch (f.appearance()) {
            case LEFT -> visualLeaves(f.left());
            case RIGHT -> visualLeaves(f.right());
            // Takes every leaf of this subtree, ignoring the appearance of the nodes nested inside
            // it.
            case ABOMINATION -> leaves(stack);
        };
    }

    /** The visual leaves, each given a glint when the fused root itself has one. */
    public static List<ItemStack> shownLeaves(ItemStack fused) {
        List<ItemStack> leaves = visualLeaves(fused);
        // Only a fused root that itself glints passes the glint on. Leaves that already glint are
        // left as they are.
        if (isFusion(fused) && fused.hasFoil()) {
            for (ItemStack l : leaves) {
                if (!l.hasFoil()) l.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
            }
        }
        return leaves;
    }

    /** Whether the stack is the given item or has it as one of its leaves. */
    public static boolean isOrHasLeaf(ItemStack stack, Item item) {
        FusionContents f = stack.get(ModComponents.FUSION.get());
        if (f == null) return stack.is(item);
        return isOrHasLeaf(f.left(), item) || isOrHasLeaf(f.right(), item);
    }

    public static int leafCount(ItemStack stack) {
        FusionContents f = stack.get(ModComponents.FUSION.get());
        // A plain piece counts as one leaf.
        if (f == null) return 1;
        return leafCount(f.left()) + leafCount(f.right());
    }

    public static Optional<EquipmentSlot> slotOf(ItemStack stack) {
        return Mc.armorSlot(stack);
    }

    /** Whether a leaf of one piece is the same item as a leaf of the other. */
    public static boolean hasDuplicateItems(ItemStack left, ItemStack right) {
        // Compares items only, not their components. Only duplicates across the two pieces are
        // found, not duplicates within one of them.
        Set<Item> seen = new HashSet<>();
        for (ItemStack stack : leaves(left)) seen.add(stack.getItem());
        for (ItemStack stack : leaves(right)) if (seen.contains(stack.getItem())) return true;
        return false;
    }
}
