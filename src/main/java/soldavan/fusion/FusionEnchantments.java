package soldavan.fusion;

import com.mojang.logging.LogUtils;

import soldavan.platform.Mc;
import soldavan.registry.ModComponents;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.slf4j.Logger;

/**
 * A fusion tree's enchantments as one set: the fused stack's own, those of its inner nodes and those of its leaves,
 * each enchantment at the highest level found. Writes place levels back on the leaves.
 */
public final class FusionEnchantments {

    private static final Logger LOG = LogUtils.getLogger();

    /** Nesting depth of this class's own writes on the current thread. */
    private static final ThreadLocal<int[]> INTERNAL = ThreadLocal.withInitial(() -> new int[1]);

    private FusionEnchantments() {}

    /** The enchantments stored directly on the stack, or none. */
    public static ItemEnchantments raw(ItemStack stack) {
        ItemEnchantments stored = stack.getComponents().get(DataComponents.ENCHANTMENTS);
        return stored == null ? ItemEnchantments.EMPTY : stored;
    }

    /**
     * This is true while one of this class's writes runs on this thread. A depth counter rather
     * than a flag keeps it set through nested writes until the outermost one returns.
     */
    public static boolean internal() {
        return INTERNAL.get()[0] > 0;
    }

    private static <T> T internally(Supplier<T> action) {
        int[] depth = INTERNAL.get();
        depth[0]++;
        try {
            return action.get();
        } finally {
            // Decremented in finally so that an exception cannot leave the thread marked as
            // internal.
            depth[0]--;
        }
    }

    /** The whole tree's enchantments, hidden in the tooltip. */
    public static ItemEnchantments view(ItemStack fused) {
        ItemEnchantments.Mutable out = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        raise(out, raw(fused));
        FusionContents contents = fused.getComponents().get(ModComponents.FUSION.get());
        if (contents != null) {
            nodeEnchantments(contents.left(), out);
            nodeEnchantments(contents.right(), out);
            for (ItemStack leaf : LiveFusionCache.get(fused).leaves()) {
                if (!leaf.isEmpty()) raise(out, raw(leaf));
            }
        }
        return Mc.hiddenInTooltip(out.toImmutable());
    }

    /**
     * Places {@code target} on the leaves: levels above the target are lowered, each enchantment goes to the leaf
     * holding it at the highest level or else to the first leaf that accepts it. Returns what no leaf took.
     */
    public static ItemEnchantments store(ItemStack fused, ItemEnchantments target) {
        return internally(() -> {
        List<ItemStack> leaves = LiveFusionCache.get(fused).leaves();
        // each leaf's own set, lowered to the target's levels
        ItemEnchantments.Mutable[] sets = new ItemEnchantments.Mutable[leaves.size()];
        for (int i = 0; i < sets.length; i++) {
            ItemEnchantments own = raw(leaves.get(i));
            sets[i] = new ItemEnchantments.Mutable(own);
            for (Holder<Enchantment> enchantment : own.keySet()) {
                int wanted = target.getLevel(enchantment);
                // An enchantment missing from the target gives 0 as the wanted level, the lowest
                // possible.
                if (wanted < own.getLevel(enchantment)) sets[i].set(enchantment, wanted);
            }
        }
        ItemEnchantments.Mutable remainder = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : target.entrySet()) {
            Holder<Enchantment> enchantment = entry.getKey();
            int level = entry.getIntValue();
            int holder = holderOf(sets, enchantment);
            // The sets were lowered first, so a holder's level can only equal the target or fall
            // short of it. A shorter one is raised in place below.
            if (holder >= 0 && sets[holder].getLevel(enchantment) == level) continue; // already in place
            // A new leaf is sought only when no leaf holds the enchantment at all.
            if (holder < 0) holder = firstTaker(leaves, sets, enchantment);
            if (holder >= 0) sets[holder].set(enchantment, level);
            else remainder.set(enchantment, level);
        }
        for (int i = 0; i < sets.length; i++) {
            ItemEnchantments now = sets[i].toImmutable();
            // Only leaves whose set changed are written. They are the cache's own stacks, changed
            // in place, so the cache is flushed next.
            if (!now.equals(raw(leaves.get(i)))) leaves.get(i).set(DataComponents.ENCHANTMENTS, now);
        }
        LiveFusionCache.flush(fused);
        // view and level also read the inner nodes' own enchantments, so those are cleared;
        // otherwise a lowered leaf would still show a node's higher level. The fused stack's own
        // set is not touched here.
        clearNodes(fused);
        return remainder.toImmutable();
        });
    }

    /** Sets the fused stack's own enchantments. */
    public static void setOwn(ItemStack fused, ItemEnchantments enchantments) {
        internally(() -> fused.set(DataComponents.ENCHANTMENTS, enchantments));
    }

    /** Removes the fused stack's own enchantments, if it has any. */
    public static void clearOwn(ItemStack fused) {
        if (fused.getComponents().has(DataComponents.ENCHANTMENTS)) {
            internally(() -> fused.remove(DataComponents.ENCHANTMENTS));
        }
    }

    /** The set holding the enchantment at the highest level, or -1 when none holds it. */
    private static int holderOf(ItemEnchantments.Mutable[] sets, Holder<Enchantment> enchantment) {
        int best = -1;
        for (int i = 0; i < sets.length; i++) {
            int level = sets[i].getLevel(enchantment);
            // Level 0 means the set does not hold the enchantment. On ties the earliest set wins.
            if (level > 0 && (best < 0 || level > sets[best].getLevel(enchantment))) {
                best = i;
            }
        }
        return best;
    }

    /** The first non-empty leaf that accepts the enchantment alongside its set, or -1. */
    private static int firstTaker(List<ItemStack> leaves, ItemEnchantments.Mutable[] sets, Holder<Enchantment> enchantment) {
        for (int i = 0; i < sets.length; i++) {
            if (!leaves.get(i).isEmpty() && enchantment.value().canEnchant(leaves.get(i)) && compatible(sets[i].keySet(), enchantment)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean compatible(Iterable<Holder<Enchantment>> existing, Holder<Enchantment> enchantment) {
        for (Holder<Enchantment> other : existing) {
            // The enchantment itself is skipped, so already holding it never blocks placing it.
            if (!other.equals(enchantment) && !Enchantment.areCompatible(enchantment, other)) return false;
        }
        return true;
    }

    /**
     * Places the enchantment on one leaf under {@code node}: a leaf already holding it first, else the first leaf
     * that accepts it. Returns {@code null} when none does.
     */
    static ItemStack placeOnce(ItemStack node, Holder<Enchantment> enchantment, int level) {
        return internally(() -> {
            // Two passes, so that a leaf already holding the enchantment wins over an earlier leaf
            // that merely accepts it.
            ItemStack absorbed = place(node, enchantment, level, true);
            return absorbed != null ? absorbed : place(node, enchantment, level, false);
        });
    }

    private static ItemStack place(ItemStack node, Holder<Enchantment> enchantment, int level, boolean holdersOnly) {
        FusionContents inner = node.getComponents().get(ModComponents.FUSION.get());
        if (inner == null) {
            ItemEnchantments own = raw(node);
            if (holdersOnly) {
                if (own.getLevel(enchantment) <= 0) return null;
            } else if (!enchantment.value().canEnchant(node) || !compatible(own.keySet(), enchantment)) {
                return null;
            }
            // A leaf's level is only ever raised here, never lowered.
            if (own.getLevel(enchantment) < level) {
                ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(own);
                m.set(enchantment, level);
                node.set(DataComponents.ENCHANTMENTS, m.toImmutable());
            }
            return node;
        }
        // children are copied before they are changed
        ItemStack left = place(inner.left().copy(), enchantment, level, holdersOnly);
        if (left != null) {
            node.set(ModComponents.FUSION.get(), new FusionContents(left, inner.right(), inner.appearance()));
            FusionFactory.refresh(node);
            return node;
        }
        ItemStack right = place(inner.right().copy(), enchantment, level, holdersOnly);
        if (right != null) {
            node.set(ModComponents.FUSION.get(), new FusionContents(inner.left(), right, inner.appearance()));
            FusionFactory.refresh(node);
            return node;
        }
        return null;
    }

    /** Removes the inner nodes' own enchantments, rebuilding the changed nodes as copies. */
    private static void clearNodes(ItemStack fused) {
        FusionContents contents = fused.getComponents().get(ModComponents.FUSION.get());
        if (contents == null) return;
        FusionContents cleared = clearIn(contents);
        if (cleared != contents) fused.set(ModComponents.FUSION.get(), cleared);
    }

    private static FusionContents clearIn(FusionContents contents) {
        ItemStack l = clearNode(contents.left());
        ItemStack r = clearNode(contents.right());
        // When nothing below changed, the same contents are returned, so clearNodes can skip the
        // write by identity.
        if (l == contents.left() && r == contents.right()) return contents;
        return new FusionContents(l, r, contents.appearance());
    }

    private static ItemStack clearNode(ItemStack node) {
        FusionContents inner = node.getComponents().get(ModComponents.FUSION.get());
        if (inner == null) return node;
        FusionContents cleared = clearIn(inner);
        // A node is kept as is only when neither it nor its subtree holds enchantments.
        if (cleared == inner && raw(node).isEmpty()) return node;
        ItemStack copy = node.copy();
        copy.remove(DataComponents.ENCHANTMENTS);
        copy.set(ModComponents.FUSION.get(), cleared);
        return copy;
    }

    /** The whole tree's enchantments, the leaves' read through {@code getAllEnchantments}. */
    public static ItemEnchantments merged(ItemStack fused, HolderLookup.RegistryLookup<Enchantment> lookup) {
        ItemEnchantments.Mutable out = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        raise(out, raw(fused));
        FusionContents contents = fused.get(ModComponents.FUSION.get());
        if (contents == null) return out.toImmutable();
        nodeEnchantments(contents.left(), out);
        nodeEnchantments(contents.right(), out);
        // Unlike view, leaves are read through getAllEnchantments, which may report more than the
        // stored component.
        for (ItemStack leaf : LiveFusionCache.get(fused).leaves()) {
            if (!leaf.isEmpty()) raise(out, leaf.getAllEnchantments(lookup));
        }
        return out.toImmutable();
    }

    /** The highest level of the enchantment anywhere in the tree. */
    public static int level(ItemStack fused, Holder<Enchantment> enchantment) {
        int best = raw(fused).getLevel(enchantment);
        FusionContents contents = fused.get(ModComponents.FUSION.get());
        if (contents == null) return best;
        best = Math.max(best, nodeLevel(contents.left(), enchantment));
        best = Math.max(best, nodeLevel(contents.right(), enchantment));
        for (ItemStack leaf : LiveFusionCache.get(fused).leaves()) {
            if (!leaf.isEmpty()) best = Math.max(best, leaf.getItem().getEnchantmentLevel(leaf, enchantment));
        }
        return best;
    }

    private static void nodeEnchantments(ItemStack node, ItemEnchantments.Mutable out) {
        FusionContents inner = node.getComponents().get(ModComponents.FUSION.get());
        if (inner != null) {
            // only inner nodes: the leaves are read separately
            raise(out, raw(node));
            nodeEnchantments(inner.left(), out);
            nodeEnchantments(inner.right(), out);
        }
    }

    private static int nodeLevel(ItemStack node, Holder<Enchantment> enchantment) {
        FusionContents inner = node.getComponents().get(ModComponents.FUSION.get());
        if (inner == null) return 0;
        return Math.max(raw(node).getLevel(enchantment), Math.max(nodeLevel(inner.left(), enchantment), nodeLevel(inner.right(), enchantment)));
    }

    private static void raise(ItemEnchantments.Mutable out, ItemEnchantments from) {
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : from.entrySet()) {
            // Only the highest level of each enchantment is kept, so the order in which sources
            // are read does not matter.
            if (entry.getIntValue() > out.getLevel(entry.getKey())) out.set(entry.getKey(), entry.getIntValue());
        }
    }

    /** Logs an enchantment that no piece of a split fusion accepts. */
    static void lost(Holder<Enchantment> enchantment, int level) {
        LOG.warn("Soldavan: no piece of a split fusion accepts {} {}; it was dropped", enchantment.getRegisteredName(), level);
    }
}
