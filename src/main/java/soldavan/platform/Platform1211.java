package soldavan.platform;

import net.neoforged.bus.api.IEventBus;

/**
 * NeoForge hooks specific to the 1.21.1 line.
 */
final class Platform1211 {

    /**
     * Holds static hooks only and is never instantiated.
     */
    private Platform1211() {
    }

    /** Nothing to register on this line. */
    static void register(IEventBus modBus) {
    }
}
