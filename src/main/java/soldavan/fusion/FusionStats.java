package soldavan.fusion;

import soldavan.SoldavanConfig;
import soldavan.core.StatFormula;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** Combining the attributes and durability of several pieces into what one fused piece does.
 *
 *  <p>Flat armour, toughness and knockback resistance, as well as durability, are combined per leaf through
 *  {@link StatFormula#combine} with the configured weights; all other modifiers are merged by operation. */
public final class FusionStats {
    private FusionStats() {}

    private static final String NAMESPACE = "soldavan";

    /** The attributes whose stacking this mod bounds. Only ADD_VALUE modifiers against these are summed per leaf
     *  and combined; other operations are merged like any other attribute. */
    private static final List<Holder<Attribute>> DIMINISHING = List.of(
            Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.KNOCKBACK_RESISTANCE);

    /** The attribute modifiers of a fusion of the given leaves, all assigned to the group of {@code slot}. */
    public static ItemAttributeModifiers attributes(List<ItemStack> leaves, EquipmentSlot slot) {
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(slot);
        List<List<Double>> diminishingSums = new ArrayList<>();
        // Marks whether any leaf adds to the attribute, so an attribute no leaf has gets no
        // modifier at all.
        boolean[] present = new boolean[DIMINISHING.size()];
        for (int i = 0; i < DIMINISHING.size(); i++) diminishingSums.add(new ArrayList<>());
        ItemAttributeModifiers.Builder out = ItemAttributeModifiers.builder();

        // Everything outside the bounded attributes: summed per operation, multiplied-total ones compounded.
        Map<Holder<Attribute>, Map<AttributeModifier.Operation, Double>> merged = new LinkedHashMap<>();
        for (int i = 0; i < leaves.size(); i++) {
            ItemStack leaf = leaves.get(i);
            // A leaf with no armour slot is read under the fusion's own slot.
            var leafSlot = FusionTree.slotOf(leaf).orElse(slot);
            double[] sums = new double[DIMINISHING.size()];
            // Several ADD_VALUE modifiers on one leaf add up into that leaf's single value.
            leaf.getAttributeModifiers().forEach(leafSlot, (attribute, mod) -> {
                int d = diminishingIndex(attribute);
                if (d >= 0 && mod.operation() == AttributeModifier.Operation.ADD_VALUE) {
                    sums[d] += mod.amount();
                    present[d] = true;
                } else {
                    merged.computeIfAbsent(attribute, a -> new EnumMap<>(AttributeModifier.Operation.class))
                            .merge(mod.operation(), mod.amount(),
                                    (a, b) -> mod.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                                            ? (1 + a) * (1 + b) - 1
                                            : a + b);
                }
            });
            // One value per leaf, zero where the leaf lacks the attribute.
            for (int d = 0; d < sums.length; d++) diminishingSums.get(d).add(sums[d]);
        }
        merged.forEach((attribute, byOperation) -> {
            byOperation.forEach((operation, amount) -> {
                // Throws for an attribute holder without a registry key.
                ResourceLocation attributeId = attribute.unwrapKey().orElseThrow().location();
                // The id is built from slot, attribute and operation, so no two merged modifiers
                // share one.
                ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(NAMESPACE,
                        "merged/" + slot.getName() + "/" + attributeId.getNamespace()
                                + "/" + attributeId.getPath() + "/" + operation.getSerializedName());
                out.add(attribute, new AttributeModifier(modifierId, amount, operation), group);
            });
        });
        for (int d = 0; d < DIMINISHING.size(); d++) {
            if (!present[d]) continue;
            Holder<Attribute> attribute = DIMINISHING.get(d);
            double value = StatFormula.combine(diminishingSums.get(d),
                    SoldavanConfig.statWeights(), SoldavanConfig.statTailWeight());
            String attributePath = attribute.unwrapKey().orElseThrow().location().getPath();
            // There is one fixed id per bounded attribute and slot.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(NAMESPACE, "fused_" + attributePath + "_" + slot.getName());
            out.add(attribute, new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE), group);
        }
        return out.build();
    }

    /** Durability of a fusion, combined with the same weights as the bounded attributes; non-damageable leaves count as 0. */
    public static int maxDamage(List<ItemStack> leaves) {
        List<Double> durabilities = new ArrayList<>();
        // Non-damageable leaves still take a position in the list, so it stays aligned with the
        // leaf order.
        for (ItemStack leaf : leaves) durabilities.add(leaf.isDamageableItem() ? leaf.getMaxDamage() : 0.0);
        // The combined value is rounded to the nearest whole point of durability.
        return (int) Math.round(StatFormula.combine(durabilities,
                SoldavanConfig.statWeights(), SoldavanConfig.statTailWeight()));
    }

    private static int diminishingIndex(Holder<Attribute> attribute) {
        for (int i = 0; i < DIMINISHING.size(); i++) {
            if (DIMINISHING.get(i).equals(attribute)) return i;
        }
        return -1;
    }
}
