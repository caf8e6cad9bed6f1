// Stand-in for Minecraft 1.21.1's ItemAttributeModifiers: attribute modifiers an item grants per slot group.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.text.DecimalFormat;
import java.util.*;
import java.util.function.*;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.*;

public record ItemAttributeModifiers(List<Entry> modifiers, boolean showInTooltip) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of(), true);
    private static final DecimalFormat FORMAT = new DecimalFormat("#.##");
    private static final Codec<ItemAttributeModifiers> FULL = RecordCodecBuilder.create(i -> i.group(
            Entry.CODEC.listOf().fieldOf("modifiers").forGetter(ItemAttributeModifiers::modifiers),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(ItemAttributeModifiers::showInTooltip)
    ).apply(i, ItemAttributeModifiers::new));
    public static final Codec<ItemAttributeModifiers> CODEC = Codec.withAlternative(FULL,
            Entry.CODEC.listOf().xmap(l -> new ItemAttributeModifiers(l, true), ItemAttributeModifiers::modifiers));

    public ItemAttributeModifiers {
        modifiers = List.copyOf(modifiers);
    }

    public static Builder builder() { return new Builder(); }

    public ItemAttributeModifiers withTooltip(boolean show) { return new ItemAttributeModifiers(modifiers, show); }

    public void forEach(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry e : modifiers) if (e.slot.test(slot)) action.accept(e.attribute, e.modifier);
    }

    /**
     * Every modifier becomes a signed plus or minus line, scaled by 100 unless it is ADD_VALUE;
     * the game also scales knockback resistance by 10 and shows attack damage and attack speed
     * modifiers on the base ids as totals that include the player's base value.
     */
    public void addToTooltip(Consumer<Component> out) {
        for (EquipmentSlotGroup group : EquipmentSlotGroup.values()) {
            List<Entry> entries = modifiers.stream().filter(e -> e.slot == group).toList();
            if (entries.isEmpty()) continue;
            out.accept(Component.empty());
            out.accept(Component.translatable("item.modifiers." + group.getSerializedName()).withStyle(ChatFormatting.GRAY));
            for (Entry e : entries) {
                double amount = e.modifier.amount();
                double shown = e.modifier.operation() == AttributeModifier.Operation.ADD_VALUE ? amount : amount * 100;
                if (amount == 0) continue;
                String sign = amount > 0 ? "plus" : "take";
                out.accept(Component.translatable("attribute.modifier." + sign + "." + e.modifier.operation().id(),
                        FORMAT.format(Math.abs(shown)), Component.translatable(e.attribute.value().getDescriptionId()))
                        .withStyle(amount > 0 ? ChatFormatting.BLUE : ChatFormatting.RED));
            }
        }
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ATTRIBUTE.holderByNameCodec().fieldOf("type").forGetter(Entry::attribute),
                AttributeModifier.MAP_CODEC.forGetter(Entry::modifier),
                EquipmentSlotGroup.CODEC.optionalFieldOf("slot", EquipmentSlotGroup.ANY).forGetter(Entry::slot)
        ).apply(i, Entry::new));
    }

    public static class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() { return new ItemAttributeModifiers(entries, true); }
    }
}
