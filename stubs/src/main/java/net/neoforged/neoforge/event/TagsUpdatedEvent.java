// Stand-in for NeoForge's TagsUpdatedEvent: posted after tags are (re)bound.
package net.neoforged.neoforge.event;

import net.minecraft.core.RegistryAccess;
import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
    private final RegistryAccess registryAccess;
    private final boolean clientSide;

    public TagsUpdatedEvent(RegistryAccess registryAccess, boolean clientSide) {
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }
}
