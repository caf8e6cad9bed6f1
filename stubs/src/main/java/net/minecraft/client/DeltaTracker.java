// Stand-in for Minecraft 1.21.1's DeltaTracker: the frame's partial tick.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    final class Timer implements DeltaTracker {
        public float partialTick;

        /**
         * Ignores runsNormally, unlike Minecraft's timer.
         */
        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
    }
}
