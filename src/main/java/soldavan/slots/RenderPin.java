package soldavan.slots;

import soldavan.platform.Mc;

import java.util.function.Supplier;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Render-time pinning: while {@link #call} runs, {@link #shown} returns the pinned stacks for the
 * pinned entity's equipment.
 */
public final class RenderPin {

	/**
	 * The pinned entity's equipment and the stacks shown for it, indexed by slot ordinal.
	 */
	private record Pin(SlotState equipment, @Nullable ItemStack[] shown) {}

	private static final ThreadLocal<@Nullable Pin> CURRENT = new ThreadLocal<>();

	private RenderPin() {}

	/** Whether a view is pinned on this thread. */
	public static boolean active() {
		return CURRENT.get() != null;
	}

	/**
	 * Runs {@code body} with a copy of {@code shown} pinned to {@code entity}'s equipment, restoring
	 * the previous pin afterwards.
	 */
	public static <T> T call(LivingEntity entity, @Nullable ItemStack[] shown, Supplier<T> body) {
		var previous = CURRENT.get();
		// The array is cloned so later writes to the caller's array do not change the pinned view.
		// The stacks themselves are shared.
		CURRENT.set(new Pin(Mc.slots(entity), shown.clone()));
		try {
			return body.get();
		} finally {
			// With no outer pin the value is removed, so active() returns false after the
			// outermost call.
			if (previous == null) {
				CURRENT.remove();
			} else {
				CURRENT.set(previous);
			}
		}
	}

	/**
	 * The stack the pinned view shows in this slot, or {@code null} if nothing is pinned or the pin
	 * belongs to other equipment.
	 */
	public static @Nullable ItemStack shown(SlotState equipment, EquipmentSlot slot) {
		var pin = CURRENT.get();
		// Equipment is matched by identity. shown needs one entry per slot ordinal, and a null
		// entry also yields null.
		return pin != null && pin.equipment == equipment ? pin.shown[slot.ordinal()] : null;
	}
}
