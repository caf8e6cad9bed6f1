package soldavan.platform;

import soldavan.registry.ModComponents;
import soldavan.slots.RenderPin;
import soldavan.slots.SlotState;
import soldavan.slots.SmartSlots;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The {@link SmartSlots} read and write seams installed into vanilla slot
 * access. Stacks carrying the fusion component resolve through
 * {@link #read}; writes over them route through {@link #write}.
 *
 * <p>Reentrancy: code run inside {@link #raw} sees the stored stacks and
 * writes them directly; the per-thread depth counter keeps the seams from
 * firing there.
 */
public final class SlotHooks {

    /**
     * An int[1] lets the depth change in place without calling set again. Depth counts nested raw
     * calls on this thread.
     */
    private static final ThreadLocal<int[]> RAW = ThreadLocal.withInitial(() -> new int[1]);

    /**
     * The previous stack reported by the last handled {@link #write}, per
     * thread. Consumed by {@link #lastWriteBackPrevious}, which clears it.
     */
    private static final ThreadLocal<@Nullable ItemStack> LAST_PREVIOUS = new ThreadLocal<>();

    private SlotHooks() {
    }

    /** Runs {@code action} with the seams bypassed. */
    public static <T> T raw(Supplier<T> action) {
        int[] depth = RAW.get();
        // A counter rather than a flag, so nested raw calls keep the bypass until the outermost
        // one returns.
        depth[0]++;
        try {
            return action.get();
        } finally {
            // finally restores the depth even if the action throws; otherwise the thread would
            // stay raw.
            depth[0]--;
        }
    }

    private static boolean isRaw() {
        return RAW.get()[0] > 0;
    }

    /**
     * The resolved read of a fused slot: the render-pinned stack if one is
     * shown, otherwise {@link SmartSlots#resolve}. Other stacks, and any read
     * inside {@link #raw}, return the stored stack.
     */
    public static ItemStack read(LivingEntity holder, EquipmentSlot slot, ItemStack stored) {
        // Stacks without the fusion component skip the state lookup entirely.
        if (isRaw() || !stored.has(ModComponents.FUSION.get())) {
            return stored;
        }
        SlotState state = Mc.slots(holder);
        ItemStack pinned = RenderPin.shown(state, slot);
        // A pinned stack wins over resolution.
        if (pinned != null) return pinned;
        return SmartSlots.resolve(state, slot, stored);
    }

    /**
     * The armor stacks with fused ones resolved through {@link #read}; the
     * stored iterable itself when none is fused.
     */
    public static Iterable<ItemStack> armorView(LivingEntity holder, Iterable<ItemStack> stored) {
        if (isRaw()) {
            return stored;
        }
        // Scanning first lets the common unfused case return the stored iterable without
        // allocating.
        boolean hasFusion = false;
        for (ItemStack i : stored) {
            if (i.has(ModComponents.FUSION.get())) {
                hasFusion = true;
                break;
            }
        }
        if (!hasFusion) {
            return stored;
        }
        // Position i maps to the armor slot whose index is i, so stored must iterate feet (0) to
        // head (3).
        List<ItemStack> out = new ArrayList<>(4);
        int index = 0;
        for (ItemStack i : stored) {
            out.add(i.has(ModComponents.FUSION.get()) ? read(holder, armorSlot(index), i) : i);
            index++;
        }
        // The view is read-only; writes to it throw instead of silently missing the slots.
        return Collections.unmodifiableList(out);
    }

    /** The humanoid armor slot with the given index; FEET when none matches. */
    private static EquipmentSlot armorSlot(int index) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && slot.getIndex() == index) {
                return slot;
            }
        }
        // Indexes past the four armor slots fall back to FEET.
        return EquipmentSlot.FEET;
    }

    /**
     * The write seam. Returns {@code true} when {@link SmartSlots#writeBack}
     * handled a write over a fused slot and the vanilla write must be skipped.
     */
    public static boolean write(LivingEntity holder, EquipmentSlot slot, ItemStack incoming) {
        if (isRaw()) {
            return false;
        }
        SlotState state = Mc.slots(holder);
        // The raw accessor is used so the stored fused stack is seen, not its resolved read.
        ItemStack stored = state.soldavan$raw(slot);
        if (!stored.has(ModComponents.FUSION.get())) {
            return false;
        }
        SmartSlots.WriteBack handled = SmartSlots.writeBack(state, slot, stored, incoming);
        // Null means writeBack declined, and the vanilla write proceeds.
        if (handled == null) {
            return false;
        }
        // If not consumed, this is overwritten by the next handled write on this thread.
        LAST_PREVIOUS.set(handled.previous());
        // A null slotContent leaves the stored stack in place while vanilla is still skipped.
        if (handled.slotContent() != null) {
            state.soldavan$setRaw(slot, handled.slotContent());
        }
        return true;
    }

    /** Returns and clears the previous stack recorded by the last handled {@link #write}. */
    public static @Nullable ItemStack lastWriteBackPrevious() {
        ItemStack previous = LAST_PREVIOUS.get();
        // remove rather than set(null), so nothing lingers in the thread's map.
        LAST_PREVIOUS.remove();
        return previous;
    }
}
