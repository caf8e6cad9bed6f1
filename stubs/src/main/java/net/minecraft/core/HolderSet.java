// Stand-in for Minecraft 1.21.1's HolderSet: a list of holders; Named is a registry tag.
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    Optional<TagKey<T>> unwrapKey();

    default Stream<Holder<T>> stream() { return contents().stream(); }

    default int size() { return contents().size(); }

    @Override default Iterator<Holder<T>> iterator() { return contents().iterator(); }

    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private List<Holder<T>> contents = List.of();

        public Named(TagKey<T> key) { this.key = key; }

        public TagKey<T> key() { return key; }

        void bind(List<Holder<T>> contents) { this.contents = List.copyOf(contents); }

        @Override public List<Holder<T>> contents() { return contents; }

        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }

        @Override public String toString() { return "NamedSet(" + key + ")" + contents; }
    }
}
