// Stand-in for Minecraft 1.21.1's LivingEntity: equipment slots, equipment-change events, elytra flight and death ticking.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health = 20.0F;
    public int deathTime;
    protected boolean fallFlying;
    private int fallFlyTicks;

    protected LivingEntity(Level level) {
        super(level);
    }

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public abstract Iterable<ItemStack> getArmorSlots();

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        EquipmentSlot slot = stack.getEquipmentSlot();
        if (slot != null) return slot;
        Equipable equipable = Equipable.get(stack);
        return equipable != null ? equipable.getEquipmentSlot() : EquipmentSlot.MAINHAND;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, health);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && !isDeadOrDying();
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) detectEquipmentUpdates();
        updateFallFlying();
        if (isDeadOrDying() && !isRemoved()) tickDeath();
    }

    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack current = getItemBySlot(slot);
            if (!ItemStack.matches(last, current)) {
                ItemStack seen = current.copy();
                lastEquipment.put(slot, seen);
                NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, last, current));
            }
        }
    }

    protected void updateFallFlying() {
        if (!fallFlying) {
            fallFlyTicks = 0;
            return;
        }
        ItemStack chest = getItemBySlot(EquipmentSlot.CHEST);
        fallFlyTicks++;
        if (!chest.canElytraFly(this) || !chest.elytraFlightTick(this, fallFlyTicks)) fallFlying = false;
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED);
    }
}
