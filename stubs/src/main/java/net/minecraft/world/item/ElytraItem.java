// Stand-in for Minecraft 1.21.1's ElytraItem: chest-worn wings that fly until nearly broken.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.sounds.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ElytraItem extends Item implements Equipable {
    public ElytraItem(Properties properties) { super(properties); }

    public static boolean isFlyEnabled(ItemStack stack) { return stack.getDamageValue() < stack.getMaxDamage() - 1; }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return repair.is(Items.PHANTOM_MEMBRANE); }

    @Override
    public boolean canElytraFly(ItemStack stack, LivingEntity entity) { return isFlyEnabled(stack); }

    /**
     * Only deals the damage every 20 ticks; Minecraft also emits an elytra-glide game event every
     * 10 ticks on the server.
     */
    @Override
    public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) {
        if (!entity.level().isClientSide() && (flightTicks + 1) % 20 == 0) stack.hurtAndBreak(1, entity, EquipmentSlot.CHEST);
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return swapWithEquipmentSlot(this, level, player, hand);
    }

    @Override
    public EquipmentSlot getEquipmentSlot() { return EquipmentSlot.CHEST; }

    @Override
    public Holder<SoundEvent> getEquipSound() { return SoundEvents.ARMOR_EQUIP_ELYTRA; }
}
