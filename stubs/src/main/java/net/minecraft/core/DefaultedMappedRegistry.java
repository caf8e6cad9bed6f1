// Stand-in for Minecraft 1.21.1's DefaultedMappedRegistry: unknown ids resolve to the default entry (e.g. air).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.*;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override public ResourceLocation getKey(T value) { return getResourceKey(value).map(ResourceKey::location).orElse(defaultKey); }

    @Override public T get(ResourceLocation id) { return getHolder(id).or(() -> getHolder(defaultKey)).map(Holder.Reference::value).orElse(null); }

    @Override public Optional<T> getOptional(ResourceLocation id) { return getHolder(id).map(Holder.Reference::value); }
}
