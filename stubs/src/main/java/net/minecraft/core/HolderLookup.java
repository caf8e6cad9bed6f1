// Stand-in for Minecraft 1.21.1's HolderLookup: registry lookups and the provider of all registries.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.*;

public interface HolderLookup<T> extends HolderGetter<T> {

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    interface Provider {

        default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) { return RegistryOps.create(ops, this); }
    }
}
