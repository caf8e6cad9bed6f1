/*
 * An equipable item for a fixed slot whose behaviour, when the stack is a fusion, comes from the
 * fusion's leaf stacks. Most queries read the leaves through LiveFusionCache.get(stack). They skip
 * empty leaves and merge the answers with "any leaf", "all leaves" or "best leaf". Work that can
 * change leaves, such as ticking and elytra flight, calls LiveFusionCache.flush(stack) once the
 * leaves are done. A stack that is not a fusion falls back to the superclass answer or to false.
 * Tooltips list each leaf under its own header line.
 */
package soldavan.fusion;

import soldavan.platform.Mc;
import soldavan.slots.SmartSlots;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class FusedArmorItem extends Item implements Equipable {
    /**
     * Set once in the constructor. Equipable uses it to pick where the item goes when it is
     * right-clicked or dispensed.
     */
    private final EquipmentSlot slot;

    public FusedArmorItem(Item.Properties properties, EquipmentSlot slot) {
        super(properties);
        this.slot = slot;
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return slot;
    }

    @Override
    public Holder<SoundEvent> getEquipSound() {
        return SoundEvents.ARMOR_EQUIP_GENERIC;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Right-clicking swaps the stack with whatever is in this item's slot, through the
        // Equipable default.
        return swapWithEquipmentSlot(this, level, player, hand);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity owner, int slotId, boolean selected) {
        if (!FusionTree.isFusion(stack)) return;

        // Leaves tick inside the wearer's leaf view only while this fusion is actually worn;
        // otherwise they tick directly.
        LivingEntity wearer = owner instanceof LivingEntity living
                && (SmartSlots.wearsFusion(living) && worn(living, stack))
                ? living : null;
        // Iterates a snapshot of the cached list, so a leaf tick that changes that list cannot
        // disturb the loop.
        for (ItemStack leaf : List.copyOf(LiveFusionCache.get(stack).leaves())) {
            if (leaf.isEmpty()) continue;
            if (wearer == null) {
                leaf.inventoryTick(level, owner, slotId, selected);
            } else {
                SmartSlots.inLeafView(wearer, leaf, () ->
                        leaf.inventoryTick(level, owner, slotId, selected));
            }
        }
        // Flushed once, after every leaf has ticked, not per leaf.
        LiveFusionCache.flush(stack);
    }

    /**
     * Compares by identity with the raw stack in each equipment slot. An equal but separate copy
     * of the fusion does not count as worn.
     */
    private static boolean worn(LivingEntity living, ItemStack stack) {
        for (EquipmentSlot s : EquipmentSlot.values()) {
            if (Mc.slots(living).soldavan$raw(s) == stack) return true;
        }
        return false;
    }

    // Enchantment queries answer with the merged enchantments of the leaves.

    @Override
    public ItemEnchantments getAllEnchantments(ItemStack stack, HolderLookup.RegistryLookup<Enchantment> lookup) {
        return FusionTree.isFusion(stack) ? FusionEnchantments.merged(stack, lookup) : super.getAllEnchantments(stack, lookup);
    }

    @Override
    public int getEnchantmentLevel(ItemStack stack, Holder<Enchantment> enchantment) {
        return FusionTree.isFusion(stack) ? FusionEnchantments.level(stack, enchantment) : super.getEnchantmentLevel(stack, enchantment);
    }

    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        // The fusion supports an enchantment if at least one non-empty leaf does.
        return FusionTree.isFusion(stack) ? anyLeaf(stack, leaf -> leaf.supportsEnchantment(enchantment))
                : super.supportsEnchantment(stack, enchantment);
    }

    @Override
    public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) {
        return FusionTree.isFusion(stack) ? anyLeaf(stack, leaf -> leaf.isPrimaryItemFor(enchantment))
                : super.isPrimaryItemFor(stack, enchantment);
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        // Starts at 1, so a fusion with no usable leaves still reports 1. With leaf values 9 and
        // 15, the loop yields 15.
        int best = 1;
        for (ItemStack leaf : FusionTree.leaves(stack)) {
            best = Math.max(best, leaf.getEnchantmentValue());
        }
        return best;
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        // Only fusions accept enchanting; a plain stack of this item never does.
        return FusionTree.isFusion(stack);
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        // Any repair material accepted by one leaf repairs the whole fusion. For a non-fusion,
        // anyLeaf gives false.
        return anyLeaf(stack, leaf -> leaf.getItem().isValidRepairItem(leaf, repair));
    }

    @Override
    public boolean canElytraFly(ItemStack stack, LivingEntity entity) {
        return anyLeaf(stack, leaf -> leaf.canElytraFly(entity));
    }

    @Override
    public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) {
        // Evaluate every leaf — one shared || would short-circuit and the second elytra side never ticks.
        boolean any = false;
        for (ItemStack leaf : LiveFusionCache.get(stack).leaves()) {
            if (!leaf.isEmpty() && leaf.canElytraFly(entity)) {
                // Only leaves that can fly are ticked. The result is true if at least one of them
                // returned true.
                any |= leaf.elytraFlightTick(entity, flightTicks);
            }
        }
        // Flushed after the loop, so changes made by every flying leaf are included.
        LiveFusionCache.flush(stack);
        return any;
    }

    @Override
    public boolean canBeHurtBy(ItemStack stack, DamageSource source) {
        // A fusion is hurt only if every leaf can be hurt. One leaf that refuses a damage source,
        // for example fire, makes the whole fusion immune to it.
        return !FusionTree.isFusion(stack) || FusionTree.leaves(stack).stream().allMatch(leaf -> leaf.canBeHurtBy(source));
    }

    @Override
    public boolean isPiglinCurrency(ItemStack stack) {
        return anyLeaf(stack, leaf -> leaf.getItem().isPiglinCurrency(leaf));
    }

    @Override
    public boolean makesPiglinsNeutral(ItemStack stack, LivingEntity wearer) {
        return anyLeaf(stack, leaf -> leaf.getItem().makesPiglinsNeutral(leaf, wearer));
    }

    @Override
    public boolean isEnderMask(ItemStack stack, Player player, EnderMan enderman) {
        return anyLeaf(stack, leaf -> leaf.getItem().isEnderMask(leaf, player, enderman));
    }

    @Override
    public boolean canWalkOnPowderedSnow(ItemStack stack, LivingEntity wearer) {
        return anyLeaf(stack, leaf -> leaf.getItem().canWalkOnPowderedSnow(leaf, wearer));
    }

    // Glints when the fusion itself does or any leaf does.
    @Override
    public boolean isFoil(ItemStack stack) {
        return super.isFoil(stack) || anyLeaf(stack, ItemStack::hasFoil);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        appendLeafLines(stack, context, flag, lines::add);
    }

    /** Supplied by the client so leaf tooltips see the local player. */
    public static Supplier<@Nullable Player> tooltipPlayer = () -> null;

    /**
     * For each present leaf, adds a header line naming it, followed by the leaf's own tooltip
     * minus its name line.
     */
    public static void appendLeafLines(ItemStack stack, TooltipContext context, TooltipFlag flag, Consumer<Component> out) {
        if (!FusionTree.isFusion(stack)) return;
        // Advanced tooltip details are always off for leaf lines, while the creative flag is kept
        // from the caller.
        TooltipFlag.Default d = new TooltipFlag.Default(false, flag.isCreative());
        Player player = tooltipPlayer.get();
        for (ItemStack leaf : LiveFusionCache.get(stack).leaves()) {
            if (leaf.isEmpty()) continue;
            out.accept(Component.translatable("soldavan.tooltip.leaf", leaf.getHoverName())
                    .withStyle(ChatFormatting.GRAY));
            // The strip and the attribute change below apply to this copy only, never to the live
            // leaf.
            ItemStack shown = leaf.copy();
            FusionData.strip(shown);
            // The leaf's attribute lines are hidden.
            shown.set(DataComponents.ATTRIBUTE_MODIFIERS,
                    shown.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY)
                            .withTooltip(false));
            List<Component> lines = shown.getTooltipLines(context, player, d);
            // Starts at index 1 to drop the leaf's own name line, since the header above already
            // names it.
            for (int i = 1; i < lines.size(); i++) {
                Component line = lines.get(i);
                // Blank lines are skipped.
                if (!line.getString().isBlank()) out.accept(Component.translatable("soldavan.tooltip.detail", line));
            }
        }
    }

    /**
     * Gives false for non-fusions. It stops at the first non-empty leaf that passes the test.
     */
    private static boolean anyLeaf(ItemStack stack, Predicate<ItemStack> test) {
        if (!FusionTree.isFusion(stack)) return false;
        for (ItemStack leaf : LiveFusionCache.get(stack).leaves()) {
            if (!leaf.isEmpty() && test.test(leaf)) return true;
        }
        return false;
    }
}
