// Stand-in for NeoForge's item capability lookup: the providers registered per item, consulted by ItemStack.getCapability.
package net.neoforged.neoforge.capabilities;

import java.util.*;
import java.util.concurrent.*;
import net.minecraft.world.item.*;

public final class CapabilityHooks {
    private static final Map<ItemCapability<?, ?>, Map<Item, List<ICapabilityProvider<ItemStack, ?, ?>>>> ITEM = new ConcurrentHashMap<>();

    private CapabilityHooks() {}

    static <T, C> void registerItem(ItemCapability<T, C> cap, ICapabilityProvider<ItemStack, C, T> provider, Item item) {
        ITEM.computeIfAbsent(cap, c -> new ConcurrentHashMap<>()).computeIfAbsent(item, i -> new CopyOnWriteArrayList<>()).add(provider);
    }

    @SuppressWarnings("unchecked")
    public static <T, C> T getItem(ItemCapability<T, C> cap, ItemStack stack, C context) {
        if (stack.isEmpty()) return null;
        Map<Item, List<ICapabilityProvider<ItemStack, ?, ?>>> byItem = ITEM.get(cap);
        List<ICapabilityProvider<ItemStack, ?, ?>> providers = byItem == null ? null : byItem.get(stack.getItem());
        if (providers == null) return null;
        for (ICapabilityProvider<ItemStack, ?, ?> p : providers) {
            T found = ((ICapabilityProvider<ItemStack, C, T>) p).getCapability(stack, context);
            if (found != null) return found;
        }
        return null;
    }

    public static void clear() { ITEM.clear(); }
}
