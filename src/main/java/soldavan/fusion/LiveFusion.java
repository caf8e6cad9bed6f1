package soldavan.fusion;

import soldavan.registry.ModComponents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The open, editable state of one fusion. Holds the leaf pieces separately from the
 * fusion item's committed tree, which is patched only on flush. {@link LiveFusionCache}
 * creates one lazily, re-syncs it on access, and flushes it.
 */
public final class LiveFusion {
    private final List<ItemStack> leaves = new ArrayList<>();
    /** Unmodifiable window on {@link #leaves} so reads return without a per-call copy. */
    private final List<ItemStack> leavesView = Collections.unmodifiableList(leaves);
    /**
     * Index-aligned with leaves: isDirty, sync and restoreEmptied read baseline.get(i) for each
     * leaf index, so both lists must keep the same length and order.
     */
    private final List<ItemStack> baseline = new ArrayList<>();
    private FusionContents source;
    /**
     * Guards against re-entry: ItemStackMixin flushes on copy, so copying a stack that holds this
     * state during a flush would call flushInto again.
     */
    private boolean flushing;

    private LiveFusion(FusionContents source) {
        this.source = source;
    }

    public static LiveFusion of(ItemStack fused) {
        FusionContents contents = fused.get(ModComponents.FUSION.get());
        if (contents == null) {
            throw new IllegalArgumentException("not a fusion: " + fused);
        }
        LiveFusion live = new LiveFusion(contents);
        // The constructor only sets the source; reset fills the leaves and baseline.
        live.reset(contents);
        return live;
    }

    /** The open leaves in slot order. */
    public List<ItemStack> leaves() {
        return leavesView;
    }

    /** The open stack holding {@code item}, or {@link ItemStack#EMPTY} if none. */
    public ItemStack leafFor(Item item) {
        for (ItemStack leaf : leaves) {
            if (leaf.is(item)) {
                // Returns the open stack itself, not a copy, so edits made on it count as dirty
                // and are written on the next flush.
                return leaf;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Replaces the open leaf whose slot holds {@code with}'s item by a copy of
     * {@code with}, unless that leaf already is {@code with}. Returns the stack that
     * leaf held, or {@code null} if no open leaf holds that item.
     */
    public synchronized @Nullable ItemStack replaceLeaf(ItemStack with) {
        for (int i = 0; i < leaves.size(); i++) {
            // Matches on the baseline's item, so a slot still matches after its open stack was
            // emptied or swapped.
            if (itemAt(i) == with.getItem()) {
                ItemStack previous = leaves.get(i);
                // On the same reference nothing is copied, so holders of the open stack keep
                // seeing it; the returned stack may then be with itself.
                if (previous != with) {
                    leaves.set(i, with.copy());
                }
                return previous;
            }
        }
        return null;
    }

    /**
     * Seats a copy of {@code with} at {@code index}. Returns the stack the slot held before.
     */
    public synchronized ItemStack swapLeaf(int index, ItemStack with) {
        ItemStack previous = leaves.get(index);
        // Stores a copy so the caller's stack never aliases the open leaf; an index outside the
        // leaves throws.
        leaves.set(index, with.copy());
        return previous;
    }

    /** The index of {@code leaf} by reference, or {@code -1}. */
    public synchronized int indexOf(ItemStack leaf) {
        for (int i = 0; i < leaves.size(); i++) {
            // Compares by reference, since two leaves can be equal in content but are distinct
            // slots.
            if (leaves.get(i) == leaf) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes the open leaves into a freshly built copy of the fusion's tree, assigns it
     * to {@code fused}, and records the leaves as the new baseline. Returns whether it
     * wrote; nothing is written when {@code fused} is not a fusion, a flush is already
     * running, or no leaf changed.
     */
    public synchronized boolean flushInto(ItemStack fused) {
        FusionContents current = fused.get(ModComponents.FUSION.get());
        if (current == null || flushing) {
            return false;
        }
        // Sync first so outside changes to fused are merged and the baseline is current; otherwise
        // the write would overwrite them.
        sync(current);
        // Put any emptied leaf back before diffing.
        restoreEmptied();
        if (!isDirty()) {
            return false;
        }
        flushing = true;
        try {
            // Leaves are consumed in order, starting with the leftmost.
            FusionContents rebuilt = rebuild(source, new int[]{0});
            fused.set(ModComponents.FUSION.get(), rebuilt);
            // After this the stack's component is this exact instance, so the next sync sees
            // current == source and returns at once.
            source = rebuilt;
            baseline.clear();
            // Baseline entries are copies, so in-place edits to open leaves never change the
            // baseline they are diffed against.
            leaves.forEach(l -> baseline.add(l.copy()));
            FusionFactory.refresh(fused);
            return true;
        } finally {
            flushing = false;
        }
    }

    synchronized boolean isDirty() {
        for (int i = 0; i < leaves.size(); i++) {
            if (!ItemStack.matches(leaves.get(i), baseline.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brings the open leaves up to date with a changed fusion stack. A no-op when the
     * contents are the ones already synced. If the leaf items differ, the state is reset.
     * Otherwise an unedited leaf takes the outside value, and a leaf changed both open
     * and outside gets the outside value with its open edits merged on top.
     */
    synchronized void sync(FusionContents current) {
        // Compared by reference: contents this state wrote or last synced need no decode.
        if (current == source) {
            return;
        }
        List<ItemStack> fresh = decode(current);
        // A different item list or leaf count makes positions meaningless, so open edits are
        // dropped.
        if (!sameItems(fresh)) {
            reset(current);
            return;
        }
        // Re-seat emptied leaves before comparing.
        restoreEmptied();
        for (int i = 0; i < fresh.size(); i++) {
            ItemStack live = leaves.get(i);
            ItemStack base = baseline.get(i);
            ItemStack outside = fresh.get(i);
            // Three-way rule: an unedited leaf takes the outside value, an open edit with no
            // outside change is kept, and edits on both sides are merged.
            if (ItemStack.matches(live, base)) {
                overwrite(i, outside);
            } else if (!ItemStack.matches(outside, base)) {
                // Both sides changed: merge component by component, keeping the leaf's edits.
                overwrite(i, merge(base, live, outside));
            }
            // The outside stack becomes the new baseline.
            baseline.set(i, outside.copy());
        }
        source = current;
    }

    synchronized LiveFusion copy() {
        LiveFusion c = new LiveFusion(source);
        leaves.forEach(l -> c.leaves.add(l.copy()));
        // A deep copy of both lists; the flushing flag starts false and the copy is not attached
        // to any stack.
        baseline.forEach(b -> c.baseline.add(b.copy()));
        return c;
    }

    /** The item the baseline for leaf {@code index} holds, for matching a moved stack. */
    Item itemAt(int index) {
        // Uses the baseline because the open leaf may be empty or hold another item.
        return baseline.get(index).getItem();
    }

    /** Places a leaf without disturbing its baseline. */
    void setLeaf(int index, ItemStack stack) {
        // Stores the reference without copying; a difference from the baseline makes the fusion
        // dirty.
        leaves.set(index, stack);
    }

    private void reset(FusionContents contents) {
        source = contents;
        leaves.clear();
        baseline.clear();
        for (ItemStack leaf : decode(contents)) {
            leaves.add(leaf);
            // Leaves from decode are already copies; the baseline gets its own copy so the two
            // never share a stack.
            baseline.add(leaf.copy());
        }
    }

    private boolean sameItems(List<ItemStack> fresh) {
        if (fresh.size() != baseline.size()) {
            return false;
        }
        for (int i = 0; i < fresh.size(); i++) {
            // Items are compared by identity, position by position.
            if (fresh.get(i).getItem() != baseline.get(i).getItem()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Re-seats any open leaf that became an empty stack, restoring it in place from its
     * baseline where possible and replacing it by a copy of the baseline otherwise.
     */
    private void restoreEmptied() {
        for (int i = 0; i < leaves.size(); i++) {
            ItemStack live = leaves.get(i);
            if (live.isEmpty()) {
                ItemStack base = baseline.get(i);
                // Set the count before restoring the patch.
                if (live != ItemStack.EMPTY) {
                    live.setCount(base.getCount());
                }
                // Still empty after the count reset, or holding a different item: the stack cannot
                // be reused, so a fresh baseline copy replaces it.
                if (live.isEmpty() || live.getItem() != base.getItem()) {
                    leaves.set(i, base.copy());
                } else {
                    // Re-apply the baseline's components on the same stack.
                    ((PatchedDataComponentMap) live.getComponents()).restorePatch(base.getComponentsPatch());
                }
            }
        }
    }

    /**
     * A copy of {@code outside} carrying the live leaf's edits, one component at a time:
     * every component whose live value differs from the baseline takes the live value,
     * and a changed count is adopted as well.
     */
    private static ItemStack merge(ItemStack base, ItemStack live, ItemStack outside) {
        ItemStack merged = outside.copy();
        // Union of base and live keys, so a component the live leaf removed reads as null and is
        // removed from the result.
        Set<DataComponentType<?>> types = new HashSet<>(base.getComponents().keySet());
        types.addAll(live.getComponents().keySet());
        for (DataComponentType<?> type : types) {
            Object liveValue = live.get(type);
            if (!Objects.equals(liveValue, base.get(type))) {
                // Example: base has enchantment A, the live leaf has B, outside added a name; the
                // result has the name and B.
                put(merged, type, liveValue);
            }
        }
        if (live.getCount() != base.getCount()) {
            // A count edited on the open leaf wins; otherwise the outside count stays.
            merged.setCount(live.getCount());
        }
        return merged;
    }

    /** Sets {@code type} on {@code stack} to {@code value}, or removes it when null. */
    @SuppressWarnings("unchecked")
    private static <T> void put(ItemStack stack, DataComponentType<T> type, Object value) {
        if (value == null) {
            stack.remove(type);
        } else {
            // The cast holds because value was read from the same type.
            stack.set(type, (T) value);
        }
    }

    /**
     * Makes the live leaf {@code index} hold {@code fresh}'s content, keeping the existing
     * stack reference unless that stack is empty.
     */
    private void overwrite(int index, ItemStack fresh) {
        ItemStack live = leaves.get(index);
        // An empty stack cannot be patched in place and may be the shared EMPTY.
        if (live.isEmpty()) {
            leaves.set(index, fresh.copy());
            return;
        }
        // Update the stack in place so holders of the reference see the change.
        ((PatchedDataComponentMap) live.getComponents()).restorePatch(fresh.getComponentsPatch());
        live.setCount(fresh.getCount());
    }

    /** Rebuilds the tree node by node, swapping each leaf for its open version. */
    private FusionContents rebuild(FusionContents node, int[] next) {
        return new FusionContents(rebuildNode(node.left(), next), rebuildNode(node.right(), next), node.appearance());
    }

    private ItemStack rebuildNode(ItemStack node, int[] next) {
        FusionContents inner = node.get(ModComponents.FUSION.get());
        if (inner == null) {
            // Every non-fusion node consumes the next open leaf; the leaf count must equal the
            // tree's leaf count or this throws.
            return leaves.get(next[0]++);
        }
        // Inner fusion nodes are copied and refreshed.
        ItemStack copy = node.copy();
        copy.set(ModComponents.FUSION.get(), rebuild(inner, next));
        FusionFactory.refresh(copy);
        return copy;
    }

    /** The leaves of {@code contents} in slot order, folding both children together. */
    private static List<ItemStack> decode(FusionContents contents) {
        List<ItemStack> out = new ArrayList<>();
        collect(contents.left(), out);
        collect(contents.right(), out);
        return out;
    }

    private static void collect(ItemStack node, List<ItemStack> out) {
        FusionContents inner = node.get(ModComponents.FUSION.get());
        if (inner == null) {
            // Each leaf is copied, so decoded lists never share stacks with the tree.
            out.add(node.copy());
        } else {
            collect(inner.left(), out);
            collect(inner.right(), out);
        }
    }
}
