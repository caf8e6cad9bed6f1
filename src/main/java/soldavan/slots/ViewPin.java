package soldavan.slots;

import org.jspecify.annotations.Nullable;

/**
 * A thread-local pin: while active, resolving for its mod prefers the family at the
 * pinned position in [SmartSlots]' family order. No pin is the common case.
 */
public final class ViewPin {
    public record Pin(String modId, int familyIndex) {
    }

    /**
     * Each thread has its own pin, so a pin set while ticking one wearer never leaks into other
     * threads.
     */
    private static final ThreadLocal<@Nullable Pin> CURRENT = new ThreadLocal<>();

    private ViewPin() {
    }

    /** Run [body] with [modId]'s family [familyIndex] pinned, restoring the previous pin after. */
    public static void run(String modId, int familyIndex, Runnable body) {
        // The previous pin is kept so nested runs restore the outer pin.
        var previous = CURRENT.get();
        CURRENT.set(new Pin(modId, familyIndex));
        try {
            body.run();
        } finally {
            if (previous == null) {
                // With no outer pin the entry is removed, not left as a null value.
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
        }
    }

    /** The active pin, if any. */
    public static @Nullable Pin current() {
        return CURRENT.get();
    }
}
