// Stand-in for Minecraft 1.21.1's DataComponentMap: a read-only type -> value map, iterable as typed components.
package net.minecraft.core.component;

import java.util.*;

public interface DataComponentMap extends Iterable<TypedDataComponent<?>> {
    DataComponentMap EMPTY = new Simple(Map.of());

    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    static Builder builder() { return new Builder(); }

    default boolean has(DataComponentType<?> type) { return get(type) != null; }

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    default int size() { return keySet().size(); }

    default boolean isEmpty() { return size() == 0; }

    @Override default Iterator<TypedDataComponent<?>> iterator() { return keySet().stream().<TypedDataComponent<?>>map(t -> TypedDataComponent.of(t, get(t))).iterator(); }

    final class Builder {
        final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value == null) map.remove(type);
            else map.put(type, value);
            return this;
        }

        public DataComponentMap build() { return map.isEmpty() ? EMPTY : new Simple(new LinkedHashMap<>(map)); }
    }

    record Simple(Map<DataComponentType<?>, Object> map) implements DataComponentMap {
        @SuppressWarnings("unchecked")
        public <T> T get(DataComponentType<? extends T> type) { return (T) map.get(type); }

        public Set<DataComponentType<?>> keySet() { return Collections.unmodifiableSet(map.keySet()); }

        public String toString() { return map.toString(); }
    }
}
