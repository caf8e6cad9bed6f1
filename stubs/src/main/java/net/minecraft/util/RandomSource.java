// Stand-in for Minecraft 1.21.1's RandomSource: a seedable random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return new Simple(new Random()); }

    int nextInt(int bound);
    double nextDouble();
    double nextGaussian();

    record Simple(Random random) implements RandomSource {
        public int nextInt(int bound) { return random.nextInt(bound); }
        public double nextDouble() { return random.nextDouble(); }
        public double nextGaussian() { return random.nextGaussian(); }
    }
}
