package soldavan.fusion;

import soldavan.platform.Mc;
import soldavan.registry.ModComponents;
import soldavan.slots.SlotState;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps a {@link LiveFusion} held on a fusion stack in step with the stack's tree.
 */
public final class LiveFusionCache {
    private LiveFusionCache() {}

    /**
     * The {@link LiveFusion} for {@code fused}, created if absent and otherwise synced
     * to the stack's current contents.
     */
    public static LiveFusion get(ItemStack fused) {
        FusionContents contents = fused.get(ModComponents.FUSION.get());
        if (contents == null) {
            throw new IllegalArgumentException("not a fusion: " + fused);
        }
        // Every ItemStack implements LiveFusionHolder through ItemStackMixin; the detour through
        // Object is needed because ItemStack is final and does not declare the interface.
        LiveFusionHolder holder = (LiveFusionHolder) (Object) fused;
        LiveFusion live = holder.soldavan$getLiveFusion();
        if (live == null) {
            live = LiveFusion.of(fused);
            holder.soldavan$setLiveFusion(live);
        } else {
            // Synced on every access so outside changes to the stack reach the open leaves before
            // they are used.
            live.sync(contents);
        }
        return live;
    }

    /** Flushes {@code fused}'s pending edits, if it has live state. Returns whether it wrote. */
    public static boolean flush(ItemStack fused) {
        LiveFusion live = ((LiveFusionHolder) (Object) fused).soldavan$getLiveFusion();
        // A stack that never had its live state created has nothing pending.
        return live != null && live.flushInto(fused);
    }

    /** Flushes the stack in every equipment slot of {@code entity}. */
    public static void flushEquipped(LivingEntity entity) {
        SlotState state = Mc.slots(entity);
        if (state == null) {
            return;
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Every slot is tried; flush writes nothing for stacks without live state.
            flush(state.soldavan$raw(slot));
        }
    }
}
