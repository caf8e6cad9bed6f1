// Stand-in for Minecraft 1.21.1's Equipable: items (or blocks' items) worn in an equipment slot.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.sounds.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.*;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    default Holder<SoundEvent> getEquipSound() { return SoundEvents.ARMOR_EQUIP_GENERIC; }

    /**
     * Takes the slot from this item and skips the slot-usable check and item-used stat that
     * Minecraft's version performs.
     */
    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        EquipmentSlot slot = getEquipmentSlot();
        ItemStack worn = player.getItemBySlot(slot);
        boolean locked = EnchantmentHelper.has(worn, EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE) && !player.hasInfiniteMaterials();
        if (locked || ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        ItemStack toHand = worn.isEmpty() ? held : worn.copyAndClear();
        ItemStack toSlot = player.hasInfiniteMaterials() ? held.copy() : held.copyAndClear();
        player.setItemSlot(slot, toSlot);
        return InteractionResultHolder.sidedSuccess(toHand, level.isClientSide());
    }

    static Equipable get(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof Equipable e) return e;
        if (item instanceof BlockItem b && b.getBlock() instanceof Equipable e) return e;
        return null;
    }
}
