// Stand-in for Minecraft 1.21.1's MappedRegistry: the writable registry keeping keys, holders and bound tags.
package net.minecraft.core;

import java.util.*;
import java.util.stream.*;
import net.minecraft.resources.*;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value) {
        if (byLocation.containsKey(k.location()) || byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate entry '" + k + "' to registry " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(k, value);
        byId.add(ref);
        byLocation.put(k.location(), ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override public ResourceLocation getKey(T value) { return getResourceKey(value).map(ResourceKey::location).orElse(null); }

    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }

    @Override public int size() { return byId.size(); }

    @Override public T get(ResourceLocation id) { return getHolder(id).map(Holder.Reference::value).orElse(null); }

    @Override public T get(ResourceKey<T> k) { return k == null ? null : get(k.location()); }

    @Override public Set<ResourceLocation> keySet() { return holders().map(r -> r.key().location()).collect(Collectors.toCollection(LinkedHashSet::new)); }

    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() { return holders().collect(Collectors.toMap(Holder.Reference::key, Holder.Reference::value, (a, b) -> a, LinkedHashMap::new)).entrySet(); }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return getHolder(k.location()); }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byLocation.get(id)); }

    @Override public Stream<Holder.Reference<T>> holders() { return List.copyOf(byId).stream(); }

    @Override public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }

    @Override
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> perHolder = new IdentityHashMap<>();
        Map<TagKey<T>, HolderSet.Named<T>> sets = new LinkedHashMap<>();
        newTags.forEach((tag, holders) -> {
            List<Holder<T>> resolved = new ArrayList<>();
            for (Holder<T> h : holders) {
                Holder.Reference<T> ref = h.unwrapKey().flatMap(this::getHolder).orElseThrow(() -> new IllegalStateException("Tag " + tag + " holds an element not in " + key + ": " + h));
                resolved.add(ref);
                perHolder.computeIfAbsent(ref, r -> new LinkedHashSet<>()).add(tag);
            }
            HolderSet.Named<T> set = tags.containsKey(tag) ? tags.get(tag) : new HolderSet.Named<>(tag);
            set.bind(resolved);
            sets.put(tag, set);
        });
        for (HolderSet.Named<T> old : tags.values()) if (!sets.containsKey(old.key())) old.bind(List.of());
        tags.clear();
        tags.putAll(sets);
        for (Holder.Reference<T> ref : byId) ref.bindTags(perHolder.getOrDefault(ref, Set.of()));
    }

    @Override public Iterator<T> iterator() { return holders().map(Holder.Reference::value).iterator(); }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
