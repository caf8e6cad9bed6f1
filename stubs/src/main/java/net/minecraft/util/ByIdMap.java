// Stand-in for Minecraft 1.21.1's ByIdMap: lookup of values by a dense integer id.
package net.minecraft.util;

import java.util.function.*;

public class ByIdMap {
    public enum OutOfBoundsStrategy { ZERO, WRAP, CLAMP }

    @SuppressWarnings("unchecked")
    public static <T> IntFunction<T> continuous(ToIntFunction<T> idGetter, T[] values, OutOfBoundsStrategy strategy) {
        int n = values.length;
        if (n == 0) throw new IllegalArgumentException("Empty value list");
        T[] byId = (T[]) new Object[n];
        for (T v : values) {
            int id = idGetter.applyAsInt(v);
            if (id < 0 || id >= n) throw new IllegalArgumentException("Values are not continous, found index " + id + " for value " + v);
            if (byId[id] != null) throw new IllegalArgumentException("Duplicate entry on id " + id + ": current=" + byId[id] + ", added=" + v);
            byId[id] = v;
        }
        for (int i = 0; i < n; i++) if (byId[i] == null) throw new IllegalArgumentException("Missing value at index: " + i);
        return switch (strategy) {
            case ZERO -> i -> i >= 0 && i < n ? byId[i] : byId[0];
            case WRAP -> i -> byId[Math.floorMod(i, n)];
            case CLAMP -> i -> byId[Math.clamp(i, 0, n - 1)];
        };
    }
}
