// Stand-in for Minecraft 1.21.1's DataComponentPatch: added and removed components relative to a prototype map.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.*;
import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.*;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            Map<T, T> pairs = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                DataComponentType<?> type = e.getKey();
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (type.isTransient()) continue;
                if (id == null) return DataResult.error(() -> "Unregistered component: " + type);
                if (e.getValue().isEmpty()) {
                    pairs.put(ops.createString("!" + id), ops.emptyMap());
                    continue;
                }
                DataResult<T> value = encodeValue(type, e.getValue().get(), ops);
                if (value.result().isEmpty()) return DataResult.error(() -> "Component " + id + ": " + value.error().map(DataResult.Error::message).orElse("?"));
                pairs.put(ops.createString(id.toString()), value.result().get());
            }
            return ops.mergeToMap(prefix == null || prefix.equals(ops.empty()) ? ops.emptyMap() : prefix, pairs);
        }

        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();
                for (Pair<T, T> p : (Iterable<Pair<T, T>>) entries::iterator) {
                    String key = ops.getStringValue(p.getFirst()).result().orElse("");
                    boolean removed = key.startsWith("!");
                    ResourceLocation id = ResourceLocation.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null || type.isTransient() && !removed) return DataResult.error(() -> "No persistent component with type: " + key);
                    DataResult<?> value = removed ? DataResult.success(null) : type.codecOrThrow().parse(ops, p.getSecond());
                    if (value.isError()) return DataResult.error(() -> "Component " + key + ": " + value.error().map(DataResult.Error::message).orElse("?"));
                    map.put(type, removed ? Optional.empty() : Optional.of(value.result().orElseThrow()));
                }
                return DataResult.success(Pair.of(map.isEmpty() ? EMPTY : new DataComponentPatch(map), input));
            });
        }
    };
    /**
     * Goes through the persistent CODEC, so transient components are silently dropped over the
     * network; Minecraft's stream codec writes the added and removed counts itself and uses each
     * type's own stream codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) { this.map = map; }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<V> encodeValue(DataComponentType<T> type, Object value, DynamicOps<V> ops) { return type.codecOrThrow().encodeStart(ops, (T) value); }

    public static Builder builder() { return new Builder(); }

    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) { return (Optional<? extends T>) map.get(type); }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return Collections.unmodifiableMap(map).entrySet(); }

    public int size() { return map.size(); }

    public boolean isEmpty() { return map.isEmpty(); }

    public DataComponentPatch forget(Predicate<DataComponentType<?>> predicate) {
        Map<DataComponentType<?>, Optional<?>> out = new LinkedHashMap<>(map);
        out.keySet().removeIf(predicate);
        return out.isEmpty() ? EMPTY : new DataComponentPatch(out);
    }

    public SplitResult split() {
        DataComponentMap.Builder added = DataComponentMap.builder();
        Builder removed = builder();
        map.forEach((t, v) -> {
            if (v.isPresent()) added.map.put(t, v.get());
            else removed.map.put(t, v);
        });
        return new SplitResult(added.build(), removed.build());
    }

    @Override public boolean equals(Object o) { return this == o || o instanceof DataComponentPatch p && map.equals(p.map); }

    @Override public int hashCode() { return map.hashCode(); }

    @Override public String toString() { return map.toString(); }

    /**
     * Has no set or remove methods, unlike Minecraft's builder, so callers in this stub fill the
     * package-private map directly.
     */
    public static final class Builder {
        final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        public DataComponentPatch build() { return map.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(map)); }
    }

    public record SplitResult(DataComponentMap added, DataComponentPatch removed) {
    }
}
