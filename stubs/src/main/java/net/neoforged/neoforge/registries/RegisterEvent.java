// Stand-in for NeoForge's RegisterEvent: fired on each mod bus once per registry so mods add their entries.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.*;
import net.minecraft.world.item.*;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key.equals(registryKey) ? (Registry<T>) registry : null;
    }

    /**
     * NeoForge links BlockItems to blocks from its item registry callback; here only add does it.
     */
    static <T> void add(Registry<T> registry, ResourceKey<T> key, T value) {
        Registry.register(registry, key, value);
        if (value instanceof BlockItem item) Item.BY_BLOCK.put(item.getBlock(), item);
    }
}
