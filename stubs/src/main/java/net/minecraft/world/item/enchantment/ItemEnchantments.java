// Stand-in for Minecraft 1.21.1's ItemEnchantments: an immutable enchantment -> level map with a tooltip flag.
package net.minecraft.world.item.enchantment;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.*;
import java.util.*;
import java.util.function.*;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(), true);
    private static final Codec<Map<Holder<Enchantment>, Integer>> LEVELS = Codec.unboundedMap(
            Codec.lazyInitialized(() -> BuiltInRegistries.ENCHANTMENT.holderByNameCodec()), Codec.intRange(0, 255));
    private static final Codec<ItemEnchantments> FULL = RecordCodecBuilder.create(i -> i.group(
            LEVELS.fieldOf("levels").forGetter(ItemEnchantments::asMap),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(ItemEnchantments::showInTooltip)
    ).apply(i, ItemEnchantments::of));
    /**
     * A bare level map is encoded when the tooltip flag is true. Vanilla always encodes the object
     * form with a levels field.
     */
    public static final Codec<ItemEnchantments> CODEC = Codec.either(LEVELS, FULL).xmap(
            e -> e.map(m -> of(m, true), f -> f), v -> v.showInTooltip ? Either.left(v.asMap()) : Either.right(v));

    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;
    private final boolean showInTooltip;

    private ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments, boolean showInTooltip) {
        this.enchantments = enchantments;
        this.showInTooltip = showInTooltip;
    }

    private static ItemEnchantments of(Map<Holder<Enchantment>, Integer> levels, boolean show) {
        Object2IntLinkedOpenHashMap<Holder<Enchantment>> map = new Object2IntLinkedOpenHashMap<>();
        levels.forEach((k, v) -> { if (v > 0) map.put(k, (int) v); });
        return new ItemEnchantments(map, show);
    }

    private Map<Holder<Enchantment>, Integer> asMap() { return new LinkedHashMap<>(enchantments); }

    public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getInt(enchantment); }

    public Set<Holder<Enchantment>> keySet() { return Collections.unmodifiableSet(enchantments.keySet()); }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return Collections.unmodifiableSet(enchantments.object2IntEntrySet()); }

    public int size() { return enchantments.size(); }

    public boolean isEmpty() { return enchantments.isEmpty(); }

    public boolean showInTooltip() { return showInTooltip; }

    public ItemEnchantments withTooltip(boolean show) { return new ItemEnchantments(enchantments.clone(), show); }

    /**
     * Unlike vanilla, every entry is listed even when showInTooltip is false. Entries come in
     * insertion order rather than the order of the enchantment tooltip_order tag.
     */
    public void addToTooltip(Consumer<Component> out) {
        for (Object2IntMap.Entry<Holder<Enchantment>> e : enchantments.object2IntEntrySet()) {
            out.accept(Enchantment.getFullname(e.getKey(), e.getIntValue()));
        }
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ItemEnchantments e && showInTooltip == e.showInTooltip && enchantments.equals(e.enchantments);
    }

    @Override
    public int hashCode() { return enchantments.hashCode() * 31 + (showInTooltip ? 1 : 0); }

    @Override
    public String toString() { return "ItemEnchantments{" + enchantments + ", showInTooltip=" + showInTooltip + "}"; }

    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments source) {
            enchantments = source.enchantments.clone();
            showInTooltip = source.showInTooltip;
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) enchantments.removeInt(enchantment);
            else enchantments.put(enchantment, Math.min(level, 255));
        }

        public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getInt(enchantment); }

        public Set<Holder<Enchantment>> keySet() { return enchantments.keySet(); }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(enchantments.clone(), showInTooltip); }
    }
}
