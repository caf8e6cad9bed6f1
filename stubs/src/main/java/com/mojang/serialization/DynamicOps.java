// Stand-in for DataFixerUpper's DynamicOps: how a serialized form (JSON, NBT...) is built and read.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.*;
import java.util.stream.*;

public interface DynamicOps<T> {
    T empty();
    T createNumeric(Number n);
    T createString(String s);
    T createList(Stream<T> values);
    T createMap(Stream<Pair<T, T>> entries);
    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Stream<T>> getStream(T input);
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);
    DataResult<T> mergeToList(T list, T value);
    DataResult<T> mergeToMap(T map, T key, T value);
    T remove(T input, String key);

    default T emptyMap() { return createMap(Stream.empty()); }
    default T createByte(byte v) { return createNumeric(v); }
    default T createShort(short v) { return createNumeric(v); }
    default T createInt(int v) { return createNumeric(v); }
    default T createLong(long v) { return createNumeric(v); }
    default T createFloat(float v) { return createNumeric(v); }
    default T createDouble(double v) { return createNumeric(v); }
    default T createBoolean(boolean v) { return createByte((byte) (v ? 1 : 0)); }
    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }
    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(s -> {
            Map<T, T> m = new LinkedHashMap<>();
            s.forEach(p -> m.put(p.getFirst(), p.getSecond()));
            return MapLike.forMap(m, this);
        });
    }
    default DataResult<T> mergeToList(T list, List<T> values) {
        DataResult<T> r = DataResult.success(list);
        for (T v : values) r = r.flatMap(l -> mergeToList(l, v));
        return r;
    }
    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        DataResult<T> r = DataResult.success(map);
        for (Map.Entry<T, T> e : values.entrySet()) r = r.flatMap(m -> mergeToMap(m, e.getKey(), e.getValue()));
        return r;
    }
    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        return prefix.equals(empty()) ? DataResult.success(value) : DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
    }
    default DataResult<T> get(T input, String key) {
        return getMap(input).flatMap(m -> m.get(key) == null ? DataResult.error(() -> "No key " + key + " in " + input) : DataResult.success(m.get(key)));
    }
    default RecordBuilder<T> mapBuilder() { return new RecordBuilder.MapBuilder<>(this); }

    /**
     * DataFixerUpper leaves convertTo to each DynamicOps implementation. This default tries map,
     * then list, then string, then number, and throws IllegalStateException when the value is none
     * of these.
     */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        if (input == null || input.equals(empty())) return out.empty();
        var map = getMapValues(input);
        if (map.isSuccess()) return out.createMap(map.getOrThrow().map(p -> Pair.of(convertTo(out, p.getFirst()), convertTo(out, p.getSecond()))));
        var list = getStream(input);
        if (list.isSuccess()) return out.createList(list.getOrThrow().map(e -> convertTo(out, e)));
        var s = getStringValue(input);
        if (s.isSuccess()) return out.createString(s.getOrThrow());
        Number v = getNumberValue(input).getOrThrow();
        return v instanceof Byte b ? out.createByte(b) : v instanceof Short sh ? out.createShort(sh) : v instanceof Integer i ? out.createInt(i)
                : v instanceof Long l ? out.createLong(l) : v instanceof Float f ? out.createFloat(f) : out.createDouble(v.doubleValue());
    }
}
