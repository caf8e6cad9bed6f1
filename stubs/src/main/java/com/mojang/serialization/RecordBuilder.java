// Stand-in for DataFixerUpper's RecordBuilder: collects the fields of a map being encoded.
package com.mojang.serialization;

import java.util.*;

public interface RecordBuilder<T> {
    DynamicOps<T> ops();
    RecordBuilder<T> add(T key, DataResult<T> value);
    RecordBuilder<T> withErrorsFrom(DataResult<?> result);
    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(String key, DataResult<T> value) { return add(ops().createString(key), value); }

    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> map = new LinkedHashMap<>();
        private String error;

        public MapBuilder(DynamicOps<T> ops) { this.ops = ops; }
        public DynamicOps<T> ops() { return ops; }
        public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.partial().ifPresent(v -> map.put(key, v));
            return withErrorsFrom(value);
        }
        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            result.error().ifPresent(e -> error = error == null ? e.message() : error + "; " + e.message());
            return this;
        }
        /**
         * Fields and error stay after build, so building twice repeats them; DataFixerUpper resets
         * its builder after each build.
         */
        public DataResult<T> build(T prefix) {
            DataResult<T> r = ops.mergeToMap(prefix, map);
            String err = error;
            return err == null ? r : DataResult.error(() -> err, r.partial().orElse(null));
        }
    }
}
