package soldavan.fusion;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemStack;

/** Derived component aggregation. */
final class FusedComponents {
    private FusedComponents() {
    }

    /** Recomputes derivable components onto {@code fused} from the current effective leaves. */
    static void apply(ItemStack fused, List<ItemStack> leaves) {
        // Fire resistant if any leaf is.
        if (leaves.stream().anyMatch(l -> l.has(DataComponents.FIRE_RESISTANT))) {
            fused.set(DataComponents.FIRE_RESISTANT, Unit.INSTANCE);
        } else {
            // Removed explicitly, so a fusion whose last fire-resistant leaf is gone stops being
            // fire resistant.
            fused.remove(DataComponents.FIRE_RESISTANT);
        }
    }
}
