// Stand-in for NeoForge's ClientExtensionsManager: client extensions registered per item.
package net.neoforged.neoforge.client.extensions.common;

import java.util.*;

import net.minecraft.world.item.Item;

public final class ClientExtensionsManager {
    static final Map<Item, IClientItemExtensions> ITEMS = new IdentityHashMap<>();

    private ClientExtensionsManager() {}

    static void register(Item item, IClientItemExtensions extensions) { ITEMS.put(item, extensions); }
}
