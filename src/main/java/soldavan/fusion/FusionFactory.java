package soldavan.fusion;

import soldavan.SoldavanConfig;
import soldavan.registry.ModComponents;
import soldavan.registry.ModItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;

/** Combining two pieces, and refreshing what the fused piece does when it changes. */
public final class FusionFactory {
    private FusionFactory() {}

    /** Empty when fusable, otherwise the lang key explaining why not. */
    public static Optional<String> canFuse(ItemStack left, ItemStack right, boolean allowFusionInputs) {
        // Checked first, because an empty stack has no slot and would otherwise be reported as a
        // slot mismatch.
        if (left.isEmpty() || right.isEmpty()) {
            return Optional.of("soldavan.reason.empty");
        }
        Optional<EquipmentSlot> sl = FusionTree.slotOf(left);
        Optional<EquipmentSlot> sr = FusionTree.slotOf(right);
        // A piece with no armour slot can never be fused, and both sides must resolve to the same
        // slot.
        if (sl.isEmpty() || sr.isEmpty() || sl.get() != sr.get()) {
            return Optional.of("soldavan.reason.slot_mismatch");
        }
        // Existing fusions are only accepted as inputs when the caller allows it or the config enables it.
        if (!allowFusionInputs
                && !SoldavanConfig.regularTableFusesFusions()
                && (FusionTree.isFusion(left) || FusionTree.isFusion(right))) {
            return Optional.of("soldavan.reason.no_fusion_inputs");
        }
        // Two pieces holding the same item cannot be fused.
        if (FusionTree.hasDuplicateItems(left, right)) {
            return Optional.of("soldavan.reason.duplicate");
        }
        // Reads the whole tree, so a fusion built from a cursed piece counts as cursed too.
        if (cursed(left) || cursed(right)) {
            return Optional.of("soldavan.reason.cursed");
        }
        int max = SoldavanConfig.maxLeaves();
        // A limit of zero or less means no limit. The count is taken over the result, so leaves of
        // 3 and 2 against a limit of 4 are refused.
        if (max > 0 && FusionTree.leafCount(left) + FusionTree.leafCount(right) > max) {
            return Optional.of("soldavan.reason.too_many_pieces");
        }
        return Optional.empty();
    }

    /** Whether a piece, or any piece fused into it, carries a curse that prevents armour changes or equipment drops. */
    public static boolean cursed(ItemStack stack) {
        for (Holder<Enchantment> e : stack.getTagEnchantments().keySet()) {
            // A curse alone does not block fusion; it must also carry one of these two effects.
            if (e.is(EnchantmentTags.CURSE)
                    && (e.value().effects().has(EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE)
                    || e.value().effects().has(EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP))) {
                return true;
            }
        }
        FusionContents f = stack.get(ModComponents.FUSION.get());
        // Recurses into both sides and ends at a plain piece, where the component is null.
        return f != null && (cursed(f.left()) || cursed(f.right()));
    }

    /** Both inputs must already be validated. */
    public static ItemStack fuse(ItemStack left, ItemStack right, Appearance appearance) {
        // Throws when the left input has no armour slot, which is why validation must come first.
        EquipmentSlot slot = FusionTree.slotOf(left).orElseThrow();
        ItemStack out = new ItemStack(ModItems.CONGLOMERATE.get(slot).get());
        out.set(ModComponents.FUSION.get(), new FusionContents(left, right, appearance));
        // Runs only after the component is set, since refresh returns early on stacks that are not
        // fusions.
        refresh(out);
        FusionData.carryInto(out, left, right);
        return out;
    }

    /** Recompute attributes, durability and the derived components of a fused piece from its leaves. */
    public static void refresh(ItemStack fused) {
        if (!FusionTree.isFusion(fused)) return;
        List<ItemStack> leaves = FusionTree.leaves(fused);
        EquipmentSlot slot = FusionTree.slotOf(fused).orElseThrow();
        // Rebuilt from the leaves every time, never added onto the current value.
        fused.set(DataComponents.ATTRIBUTE_MODIFIERS, FusionStats.attributes(leaves, slot));
        int max = FusionStats.maxDamage(leaves);
        if (max > 0) {
            fused.set(DataComponents.MAX_DAMAGE, max);
            // Keeps damage below a shrunk maximum so the piece is never left broken. For example,
            // damage 300 with a new max of 250 becomes 249.
            fused.set(DataComponents.DAMAGE, Math.min(fused.getOrDefault(DataComponents.DAMAGE, 0), max - 1));
        } else {
            // A combined durability of 0 makes the fused piece unbreakable, so stale damage is
            // dropped along with the maximum.
            fused.remove(DataComponents.MAX_DAMAGE);
            fused.remove(DataComponents.DAMAGE);
        }
        FusedComponents.apply(fused, leaves);
    }
}
