// Stand-in for NeoForge's RegisterClientExtensionsEvent: registers client item extensions.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public void registerItem(IClientItemExtensions extensions, Item... items) {
        // Repeat items overwrite here; NeoForge throws on duplicates.
        for (Item item : items) ClientExtensionsManager.register(item, extensions);
    }
}
