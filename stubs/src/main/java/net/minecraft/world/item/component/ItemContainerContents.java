// Stand-in for Minecraft 1.21.1's ItemContainerContents: a container item's stored slots (up to 256).
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    private record Slot(int index, ItemStack item) {
        static final Codec<Slot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 255).fieldOf("slot").forGetter(Slot::index),
                ItemStack.CODEC.fieldOf("item").forGetter(Slot::item)
        ).apply(i, Slot::new));
    }
    /**
     * The slot list has no length limit in this stub, while Minecraft's codec accepts at most 256
     * slots; only each slot index is still limited to 0 to 255.
     */
    public static final Codec<ItemContainerContents> CODEC = Slot.CODEC.listOf().xmap(ItemContainerContents::fromSlots, ItemContainerContents::asSlots);
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) { this.items = items; }

    private static ItemContainerContents fromSlots(List<Slot> slots) {
        int size = slots.stream().mapToInt(s -> s.index + 1).max().orElse(0);
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < size; i++) items.add(ItemStack.EMPTY);
        for (Slot s : slots) items.set(s.index, s.item.copy());
        return size == 0 ? EMPTY : new ItemContainerContents(items);
    }

    private List<Slot> asSlots() {
        List<Slot> out = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) out.add(new Slot(i, items.get(i)));
        return out;
    }

    public static ItemContainerContents fromItems(List<ItemStack> source) {
        int last = source.size() - 1;
        while (last >= 0 && source.get(last).isEmpty()) last--;
        if (last < 0) return EMPTY;
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i <= last; i++) items.add(source.get(i).copy());
        return new ItemContainerContents(items);
    }

    public Stream<ItemStack> stream() { return items.stream().map(ItemStack::copy); }

    public Stream<ItemStack> nonEmptyStream() { return items.stream().filter(s -> !s.isEmpty()).map(ItemStack::copy); }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof ItemContainerContents c && ItemStack.listMatches(items, c.items); }

    @Override
    public int hashCode() {
        int h = 0;
        for (ItemStack s : items) h = 31 * h + s.getCount() * 17 + ItemStack.hashItemAndComponents(s);
        return h;
    }
}
