package soldavan.fusion;

import soldavan.registry.ModComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;

/**
 * Equipment changes of fused stacks: telling a re-equipped copy of the same fusion apart from a real change,
 * and posting equipment change events for the leaves that come and go.
 */
public final class FusionEquipment {

    private FusionEquipment() {}

    /**
     * Whether two worn stacks are the same fusion: same item, count and tree, and the same components apart from
     * the fusion contents.
     */
    public static boolean sameWornFusion(ItemStack previous, ItemStack current) {
        if (!FusionTree.isFusion(previous) || !FusionTree.isFusion(current) || previous.getItem() != current.getItem()
                || previous.getCount() != current.getCount() || !sameTree(previous, current)) return false;
        // The fusion component is left out of the patch comparison because sameTree compares it.
        // Leaves are compared only by item and enchantments, so other leaf data, such as damage,
        // does not count as a change.
        return previous.getComponentsPatch().forget(t -> t == ModComponents.FUSION.get())
                .equals(current.getComponentsPatch().forget(t -> t == ModComponents.FUSION.get()));
    }

    /** Same shape and appearance, with leaves of the same item and enchantments. */
    private static boolean sameTree(ItemStack a, ItemStack b) {
        FusionContents fa = a.get(ModComponents.FUSION.get());
        FusionContents fb = b.get(ModComponents.FUSION.get());
        if (fa != null && fb != null) {
            return fa.appearance() == fb.appearance() && sameTree(fa.left(), fb.left()) && sameTree(fa.right(), fb.right());
        }
        return fa == null && fb == null
                && a.getItem() == b.getItem()
                && Objects.equals(a.get(DataComponents.ENCHANTMENTS), b.get(DataComponents.ENCHANTMENTS));
    }

    /**
     * Posts an equipment change event for each leaf whose item leaves or arrives with the change, pairing removed
     * and added leaves in order.
     */
    public static void postLeafChanges(LivingEquipmentChangeEvent change) {
        ItemStack from = change.getFrom();
        ItemStack to = change.getTo();
        // When neither side is a fusion, nothing is posted for leaves.
        if (!FusionTree.isFusion(from) && !FusionTree.isFusion(to)) return;
        List<ItemStack> before = from.isEmpty() ? List.of() : FusionTree.leaves(from);
        // A plain stack replacing a fusion counts as its only leaf.
        List<ItemStack> after = to.isEmpty() ? List.of()
                : FusionTree.isFusion(to) ? List.copyOf(LiveFusionCache.get(to).leaves()) : List.of(to);
        // a leaf whose item is on both sides did not change
        List<ItemStack> removed = new ArrayList<>();
        List<ItemStack> added = new ArrayList<>();
        for (ItemStack leaf : before) {
            // Leaves are matched by item only, so a leaf swapped for another of the same item
            // posts nothing.
            if (after.stream().noneMatch(l -> l.is(leaf.getItem()))) removed.add(leaf);
        }
        for (ItemStack leaf : after) {
            if (!leaf.isEmpty() && before.stream().noneMatch(l -> l.is(leaf.getItem()))) added.add(leaf);
        }
        LivingEntity entity = change.getEntity();
        // Removed and added leaves are paired by index, and the longer list's extras get EMPTY on
        // the other side. For example, 2 removed and 1 added post 2 events, the second with an
        // EMPTY target.
        for (int i = 0, n = Math.max(removed.size(), added.size()); i < n; i++) {
            ItemStack leafFrom = i < removed.size() ? removed.get(i) : ItemStack.EMPTY;
            ItemStack leafTo = i < added.size() ? added.get(i) : ItemStack.EMPTY;
            NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(entity, change.getSlot(), leafFrom, leafTo));
        }
    }

}
