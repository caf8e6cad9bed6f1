// Stand-in for Minecraft 1.21.1's ExtraCodecs: range-checked primitive codecs.
package net.minecraft.util;

import com.mojang.serialization.*;

public class ExtraCodecs {
    /**
     * Only these two codecs are present in this stub; Minecraft's ExtraCodecs has many more.
     */
    public static final Codec<Integer> NON_NEGATIVE_INT = intRangeWithMessage(0, Integer.MAX_VALUE, v -> "Value must be non-negative: " + v);
    public static final Codec<Integer> POSITIVE_INT = intRangeWithMessage(1, Integer.MAX_VALUE, v -> "Value must be positive: " + v);

    private static Codec<Integer> intRangeWithMessage(int min, int max, java.util.function.Function<Integer, String> message) {
        return Codec.INT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> message.apply(v)));
    }
}
