package soldavan.slots;

import soldavan.SoldavanConfig;
import soldavan.fusion.FusionSplitter;
import soldavan.fusion.FusionTree;
import soldavan.fusion.LiveFusion;
import soldavan.fusion.LiveFusionCache;
import soldavan.fusion.LiveFusionHolder;
import soldavan.platform.Mc;
import soldavan.registry.ModComponents;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Smart Slots: for a fusion in an equipment slot, pick the leaf one calling mod
 * "sees". The asking mod is found from the caller chain ([CallerResolver]).
 * Our own code reads raw storage ([SlotState.soldavan$raw]). Also tracks the shown
 * leaf and mirrors writes back into the fusion -- see [writeBack].
 */
public final class SmartSlots {
    private static final String OWN_MOD_ID = "soldavan";
    /**
     * The order HEAD, CHEST, LEGS, FEET sets the insertion order in [families], so it breaks ties
     * between equally worn families.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
        EquipmentSlot.HEAD,
        EquipmentSlot.CHEST,
        EquipmentSlot.LEGS,
        EquipmentSlot.FEET
    };

    private SmartSlots() {}

    /**
     * The stack an equipment slot shows to the current caller: for a fusion,
     * the leaf picked for the asker (see [asker]) via [resolveFor]. Without an
     * asker, or when the asker is our own mod, the stored stack is returned unchanged.
     */
    public static ItemStack resolve(SlotState equipment, EquipmentSlot slot, ItemStack stored) {
        // The chain is read here, at the point of the read, because [asker] chooses by which
        // frames are present.
        var askerClasses = CallerResolver.callerChain();
        var asker = asker(askerClasses, stored);
        return asker == null
            ? stored
            : resolveFor(asker.modId(), asker.cls(), equipment, slot, stored);
    }

    /**
     * [resolve] with the caller already chosen: the leaf belonging to [modId], or
     * [stored] unchanged when that mod has no part in the fusion. A mod with several
     * leaves here resolves to the active pin's family, else to the most-worn family
     * across the rest of the armor.
     */
    public static ItemStack resolveFor(
        @Nullable String modId,
        SlotState equipment,
        EquipmentSlot slot,
        ItemStack stored
    ) {
        return resolveFor(modId, null, equipment, slot, stored);
    }

    private static ItemStack resolveFor(
        @Nullable String modId,
        @Nullable Class<?> callerClass,
        SlotState equipment,
        EquipmentSlot slot,
        ItemStack stored
    ) {
        // Our own mod and an unknown caller always get raw storage and never change the shown-leaf
        // record.
        if (modId == null || modId.equals(OWN_MOD_ID)) {
            return stored;
        }
        var live = LiveFusionCache.get(stored);
        var candidates = candidates(live, modId);
        // With no leaf for this mod the slot keeps the fusion; with one leaf there is nothing to
        // choose.
        var shown = switch (candidates.size()) {
            case 0 -> null;
            case 1 -> candidates.getFirst();
            default -> {
                // A caller class belonging to a candidate's item beats the pin and
                // the most-worn choice.
                var own = ownClass(candidates, callerClass);
                if (own != null) {
                    yield own;
                }
                var pinned = pinned(candidates, modId, equipment);
                yield pinned != null ? pinned : mostWornFamily(candidates, modId, equipment, slot);
            }
        };
        if (shown == null) {
            return stored;
        }
        // Remember what is shown -- and to whom -- so write paths can mirror
        // mutations back into the fusion (see [writeBack]).
        equipment.soldavan$setShown(slot, shown, modId);
        return shown;
    }

    /** The asking mod's id, plus its frame class when known. `cls` is null when the asker was not taken from a specific frame. */
    private record Asker(String modId, @Nullable Class<?> cls) {
    }

    /**
     * The asker for a read of [stored], in order of preference:
     * 1. The first frame of the chain (before our own code) whose mod has a leaf in the fusion.
     * 2. A mod depending on the primary caller's mod that has a leaf in the fusion.
     * 3. The primary caller's mod.
     * When the primary caller is our own mod, our own mod is the asker.
     */
    private static @Nullable Asker asker(List<Class<?>> chain, ItemStack stored) {
        if (chain.isEmpty()) {
            return null;
        }

        // Only the primary (first) frame decides between "no asker" and "our own mod". An unknown
        // first frame gives null, so [resolve] returns the stored stack.
        var first = CallerResolver.modIdFor(chain.getFirst());
        if (first == null || first.equals(OWN_MOD_ID)) {
            return first == null ? null : new Asker(OWN_MOD_ID, null);
        }
        var live = LiveFusionCache.get(stored);
        // Frames with no known mod are skipped. The walk stops at the first frame of our own code,
        // so callers above it never count.
        for (var cls : chain) {
            var mod = CallerResolver.modIdFor(cls);
            if (mod == null) {
                continue;
            }
            if (mod.equals(OWN_MOD_ID)) {
                break;
            }
            if (!candidates(live, mod).isEmpty()) {
                return new Asker(mod, cls);
            }
        }
        // Leaf order is the outer loop: the first non-empty leaf matching any dependent wins,
        // whatever order the set has.
        Set<String> dependents = ModuleIndex.dependentsOf(first);
        if (!dependents.isEmpty()) {
            for (var leaf : live.leaves()) {
                if (leaf.isEmpty()) {
                    continue;
                }
                for (var dependent : dependents) {
                    if (belongsTo(leaf.getItem(), dependent)) {
                        return new Asker(dependent, null);
                    }
                }
            }
        }
        // No mod here has a leaf, so [resolveFor] will return the stored stack for this asker.
        return new Asker(first, chain.getFirst());
    }

    /**
     * The candidate whose item class is the asking class or one of its enclosing classes.
     * @param askingClass the asker's frame class, or null when unknown
     * @return the matching candidate leaf, or null when none matches
     */
    private static @Nullable ItemStack ownClass(List<ItemStack> candidates, @Nullable Class<?> askingClass) {
        if (askingClass == null) {
            return null;
        }
        for (var leaf : candidates) {
            var itemClass = leaf.getItem().getClass();
            // Walking the enclosing classes lets an item's nested and inner classes count as that
            // item.
            for (var c = askingClass; c != null; c = c.getEnclosingClass()) {
                if (c == itemClass) {
                    return leaf;
                }
            }
        }
        return null;
    }

    /** How many views to offer for this mod on this entity: the number of its worn families when a fusion holds several of its leaves, else 1. */
    public static int viewCount(LivingEntity entity, String modId) {
        var equipment = equipmentOf(entity);
        // The result is at least 1 even if no family list can be built.
        return equipment == null || !hasMultiCandidate(equipment, modId)
            ? 1
            : Math.max(1, families(equipment, modId).size());
    }

    /** Whether some worn fusion holds more than one leaf belonging to [modId]. */
    private static boolean hasMultiCandidate(SlotState equipment, String modId) {
        for (var slot : ARMOR_SLOTS) {
            var raw = equipment.soldavan$raw(slot);
            if (!raw.has(ModComponents.FUSION.get())) {
                continue;
            }
            int found = 0;
            var leaves = LiveFusionCache.get(raw).leaves();
            for (int i = 0; i < leaves.size(); i++) {
                var leaf = leaves.get(i);
                // found only grows on a matching leaf, so two matches in one fusion settle it.
                // Matches spread across separate fusions do not count.
                if (!leaf.isEmpty() && belongsTo(leaf.getItem(), modId)
                    && ++found > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs [tick] with [leaf]'s family pinned for its mod, when that mod has several
     * worn families and has not opted out of multi-view; otherwise runs it plainly.
     */
    public static void inLeafView(LivingEntity wearer, ItemStack leaf, Runnable tick) {
        var modId = CallerResolver.modIdFor(leaf.getItem().getClass());
        var equipment = equipmentOf(wearer);
        if (
            modId != null && !modId.equals(OWN_MOD_ID)
                && !SoldavanConfig.multiViewOptOut().contains(modId)
                && hasMultiCandidate(equipment, modId)
        ) {
            var families = families(equipment, modId);
            // k stays -1 when there is only one family or the leaf's family is not worn; the tick
            // then runs unpinned.
            var k = families.size() <= 1 ? -1 : families.indexOf(Families.familyKey(leaf));
            if (k >= 0) {
                ViewPin.run(modId, k, tick);
                return;
            }
        }
        tick.run();
    }

    /** Whether [entity] is wearing any fusion item in its armor slots. */
    public static boolean wearsFusion(LivingEntity entity) {
        var equipment = equipmentOf(entity);
        if (equipment == null) {
            return false;
        }
        for (var slot : ARMOR_SLOTS) {
            if (equipment.soldavan$raw(slot).has(ModComponents.FUSION.get())) {
                return true;
            }
        }
        return false;
    }

    private static SlotState equipmentOf(LivingEntity entity) {
        return Mc.slots(entity);
    }

    /** The wearer's families for [modId], ordered from most worn to least worn; empty unless some fusion holds several of its leaves. Reads raw storage. */
    private static List<String> families(SlotState equipment, String modId) {
        boolean multi = false;
        // LinkedHashMap keeps first-seen order. List.sort is stable, so equal counts stay in slot
        // order. Example: CHEST fusion with families A and B, plus a plain LEGS piece of B, gives
        // B=2 and A=1, so the order is [B, A].
        var worn = new LinkedHashMap<String, Integer>();
        for (var slot : ARMOR_SLOTS) {
            var raw = equipment.soldavan$raw(slot);
            if (!raw.has(ModComponents.FUSION.get())) {
                continue;
            }
            var candidates = candidates(LiveFusionCache.get(raw), modId);
            // One fusion holding several of the mod's leaves is enough to enable family views for
            // the whole wearer.
            multi |= candidates.size() > 1;
            for (var leaf : candidates) {
                worn.merge(Families.familyKey(leaf), 1, Integer::sum);
            }
        }
        if (!multi) {
            return List.of();
        }
        // Plain (non-fusion) pieces only add weight to families already found in fusions.
        for (var slot : ARMOR_SLOTS) {
            var raw = equipment.soldavan$raw(slot);
            if (raw.isEmpty() || raw.has(ModComponents.FUSION.get())) {
                continue;
            }
            if (belongsTo(raw.getItem(), modId)) {
                // computeIfPresent never adds a family that appears only on plain pieces.
                worn.computeIfPresent(Families.familyKey(raw), (k, n) -> n + 1);
            }
        }
        var out = new ArrayList<>(worn.keySet());
        // The sort is descending by count, so a family index from [viewCount] or [inLeafView]
        // counts from the most worn.
        out.sort(Comparator.comparingInt((String k) -> worn.get(k)).reversed());
        return out;
    }

    /** The candidate whose family the active [ViewPin] names, if any. */
    private static @Nullable ItemStack pinned(List<ItemStack> candidates, String modId, SlotState equipment) {
        var pin = ViewPin.current();
        if (pin == null || !pin.modId().equals(modId)) {
            return null;
        }

        var families = families(equipment, modId);
        // The pin's index may come from an earlier family list. An index past the current list
        // matches nothing and falls through to the most-worn choice.
        if (pin.familyIndex() >= families.size()) {
            return null;
        }

        var family = families.get(pin.familyIndex());
        for (var candidate : candidates) {
            if (Families.familyKey(candidate).equals(family)) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * The leaf last shown at [slot].
     */
    public static @Nullable ItemStack lastShownLeaf(SlotState equipment, EquipmentSlot slot) {
        return equipment.soldavan$shownLeaf(slot);
    }

    /**
     * The outcome of a write into a slot that was showing a leaf.
     * @param slotContent what should sit at the slot now, or null for no change.
     */
    public record WriteBack(ItemStack previous, @Nullable ItemStack slotContent) {
    }

    /**
     * A write at [slot] landed while a leaf was shown; mirror the mutation into [stored].
     * The same item replaces the leaf, another item of the shown-to mod for this slot
     * swaps it, and an empty stack detaches it. Returns null when nothing applies.
     */
    public static @Nullable WriteBack writeBack(
        SlotState equipment,
        EquipmentSlot slot,
        ItemStack stored,
        ItemStack incoming
    ) {
        var shown = equipment.soldavan$shownLeaf(slot);
        var shownTo = equipment.soldavan$shownTo(slot);
        // Nothing was resolved for this slot, so the write goes to storage as is.
        if (shown == null || shown.isEmpty() || shownTo == null) {
            return null;
        }
        var sameItem = !incoming.isEmpty() && incoming.is(shown.getItem());
        // A swap needs a plain, non-fusion item of the shown-to mod that fits this same slot.
        var swap = !incoming.isEmpty()
            && !sameItem
            && !incoming.has(ModComponents.FUSION.get())
            && belongsTo(incoming.getItem(), shownTo)
            && FusionTree.slotOf(incoming).orElse(null) == slot;
        if (!(sameItem || swap || incoming.isEmpty())) {
            return null;
        }
        // The write is mirrored only when it comes from the mod the leaf was shown to, judged the
        // same way as the read.
        var askerId = askerModId(stored);
        if (!shownTo.equals(askerId)) {
            return null;
        }

        var live = LiveFusionCache.get(stored);
        if (sameItem) {
            var previous = live.replaceLeaf(incoming);
            if (previous == null) {
                return null;
            }

            // The live fusion was mutated, so it is flushed back into the stored stack before the
            // record is updated.
            LiveFusionCache.flush(stored);
            equipment.soldavan$setShown(slot, live.leafFor(incoming.getItem()), shownTo);
            return new WriteBack(previous, null);
        }

        // The position is taken before swapping or detaching, because both act by index.
        var index = live.indexOf(shown);
        if (index < 0) {
            return null; // shown leaf is no longer one of its leaves
        }

        if (swap) {
            // The fusion already holds a leaf of the incoming item, so the swap is refused and no
            // duplicate is created.
            if (!live.leafFor(incoming.getItem()).isEmpty()) {
                return null;
            }
            var previous = live.swapLeaf(index, incoming);
            LiveFusionCache.flush(stored);
            equipment.soldavan$setShown(slot, live.leaves().get(index), shownTo);
            return new WriteBack(previous, null);
        }

        // The flush runs first so the splitter reads the current leaves. The cached live fusion is
        // then dropped because the stored stack has been split.
        LiveFusionCache.flush(stored);
        var rest = FusionSplitter.detach(stored, index, shown);
        ((LiveFusionHolder) (Object) stored).soldavan$setLiveFusion(null);
        // The shown leaf has left the fusion, so the record keeps only the mod, with an empty
        // leaf.
        equipment.soldavan$setShown(slot, ItemStack.EMPTY, shownTo);
        return new WriteBack(shown, rest);
    }

    /**
     * The asking mod's id, exactly as [resolve] judges it.
     */
    private static @Nullable String askerModId(ItemStack stored) {
        var asker = asker(CallerResolver.callerChain(), stored);
        return asker == null ? null : asker.modId();
    }

    /**
     * The fusion's non-empty leaves belonging to [modId], in leaf order.
     */
    private static List<ItemStack> candidates(LiveFusion live, String modId) {
        // The capacity of 2 fits the common case of at most a couple of leaves per mod.
        var out = new ArrayList<ItemStack>(2);
        for (var leaf : live.leaves()) {
            if (!leaf.isEmpty() && belongsTo(leaf.getItem(), modId)) {
                out.add(leaf);
            }
        }
        return out;
    }

    /** Whether [item] "belongs to" [modId]: registered under that namespace, or its class is from that mod.
     */
    private static boolean belongsTo(Item item, String modId) {
        // Either test is enough. A mod can own an item registered under another namespace.
        return modId.equals(BuiltInRegistries.ITEM.getKey(item).getNamespace())
            || modId.equals(ModuleIndex.modIdOf(item.getClass()));
    }

    /** The candidate whose family is worn most often in the other armor slots.
     *  On a tie, the first candidate wins.
     */
    private static ItemStack mostWornFamily(
        List<ItemStack> candidates,
        String modId,
        SlotState equipment,
        EquipmentSlot slot
    ) {
        var worn = new ArrayList<String>();
        for (var other : ARMOR_SLOTS) {
            // The slot being resolved is left out, so its own candidates do not vote for
            // themselves.
            if (other == slot) {
                continue;
            }
            var raw = equipment.soldavan$raw(other);
            if (raw.has(ModComponents.FUSION.get())) {
                for (var leaf : candidates(LiveFusionCache.get(raw), modId)) {
                    worn.add(Families.familyKey(leaf));
                }
            } else if (!raw.isEmpty() && belongsTo(raw.getItem(), modId)) {
                worn.add(Families.familyKey(raw));
            }
        }
        ItemStack best = candidates.getFirst();
        // Starting at -1 means the first candidate is taken even with no votes. The strict > keeps
        // it on ties. Example: families A and B, worn [B, A, B], gives A=1 and B=2, so B wins.
        int bestScore = -1;
        for (var candidate : candidates) {
            var family = Families.familyKey(candidate);
            int score = (int) worn.stream().filter(family::equals).count();
            if (score > bestScore) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }
}
