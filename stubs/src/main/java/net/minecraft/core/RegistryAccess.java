// Stand-in for Minecraft 1.21.1's RegistryAccess: the set of registries, also a HolderLookup.Provider.
package net.minecraft.core;


public interface RegistryAccess extends HolderLookup.Provider {

    interface Frozen extends RegistryAccess {
    }

    @SuppressWarnings("unchecked")
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> root) {
        return new Frozen() {
        };
    }
}
