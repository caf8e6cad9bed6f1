// Stand-in for Minecraft 1.21.1's BundleContents: the stacks stored in a bundle, in order.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;

public final class BundleContents {
    public static final BundleContents EMPTY = new BundleContents(List.of());
    public static final Codec<BundleContents> CODEC = ItemStack.CODEC.listOf().xmap(BundleContents::new, c -> c.items);
    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) { this.items = items.stream().map(ItemStack::copy).toList(); }

    public Stream<ItemStack> itemCopyStream() { return items.stream().map(ItemStack::copy); }

    public int size() { return items.size(); }

    public boolean isEmpty() { return items.isEmpty(); }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof BundleContents b && ItemStack.listMatches(items, b.items); }

    @Override
    public int hashCode() {
        int h = 0;
        for (ItemStack s : items) h = 31 * h + s.getCount() * 17 + ItemStack.hashItemAndComponents(s);
        return h;
    }
}
