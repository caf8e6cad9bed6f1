// Stand-in for Minecraft 1.21.1's Holder: a direct value or a registry reference with key and tags.
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;
import net.minecraft.resources.*;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean isBound();

    Optional<ResourceKey<T>> unwrapKey();

    boolean is(TagKey<T> tag);

    default Stream<TagKey<T>> tags() { return Stream.empty(); }

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(k -> k == key).orElse(false); }

    default String getRegisteredName() { return unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]"); }

    record Direct<T>(T value) implements Holder<T> {
        public boolean isBound() { return true; }

        public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

        public boolean is(TagKey<T> tag) { return false; }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private Set<TagKey<T>> tags = Set.of();

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override public T value() { return value; }

        @Override public boolean isBound() { return true; }

        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }

        void bindTags(Set<TagKey<T>> tags) { this.tags = Set.copyOf(tags); }

        @Override public boolean equals(Object o) { return this == o || o instanceof Holder<?> h && h.unwrapKey().map(k -> k == key).orElse(false); }

        @Override public int hashCode() { return key.hashCode(); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
