// Stand-in for Minecraft 1.21.1's Player: inventory-backed equipment, menus, experience and item dropping.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    protected PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public boolean creative;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private final GameProfile gameProfile;

    protected Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        // Ignores yRot, whereas Minecraft applies it as the player's starting rotation.
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.getSelected();
        if (slot == EquipmentSlot.OFFHAND) return inventory.offhand.get(0);
        return slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR ? inventory.armor.get(slot.getIndex()) : ItemStack.EMPTY;
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return inventory.armor;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) onEquipItem(slot, inventory.items.set(inventory.selected, stack), stack);
        else if (slot == EquipmentSlot.OFFHAND) onEquipItem(slot, inventory.offhand.set(0, stack), stack);
        else if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) onEquipItem(slot, inventory.armor.set(slot.getIndex(), stack), stack);
    }

    public boolean isCreative() {
        return creative;
    }

    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    public void startFallFlying() {
        fallFlying = true;
    }

    public void stopFallFlying() {
        fallFlying = false;
    }

    @Override
    public void tick() {
        super.tick();
        inventory.tick();
        if (!level().isClientSide() && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
            containerMenu = inventoryMenu;
        }
    }

    public void giveExperienceLevels(int levels) {
        // Skips the level-up sound that Minecraft plays on reaching a multiple of five levels.
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    public double blockInteractionRange() {
        // Fixed in this stub, whereas Minecraft reads the block interaction range attribute, which
        // defaults to 4.5.
        return 4.5;
    }

    public boolean canInteractWithBlock(BlockPos pos, double slack) {
        double range = blockInteractionRange() + slack;
        double ex = getX(), ey = getEyeY(), ez = getZ();
        double dx = ex - Math.clamp(ex, pos.getX(), pos.getX() + 1.0);
        double dy = ey - Math.clamp(ey, pos.getY(), pos.getY() + 1.0);
        double dz = ez - Math.clamp(ez, pos.getZ(), pos.getZ() + 1.0);
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // Ignores includeThrowerName and keeps the ItemEntity's random scatter, whereas Minecraft
        // records the thrower when asked and throws along the look direction.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        if (!level().isClientSide()) level().addFreshEntity(entity);
        return entity;
    }

    public void closeContainer() {
        doCloseContainer();
    }

    public void doCloseContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return OptionalInt.empty();
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Saves only inventory, selected slot, experience and ender items, whereas Minecraft also
        // writes score, abilities, food data and more.
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.put("EnderItems", enderChestInventory.createTag(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceProgress = tag.getFloat("XpP");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        if (tag.contains("EnderItems", Tag.TAG_LIST)) enderChestInventory.fromTag(tag.getList("EnderItems", Tag.TAG_COMPOUND), registryAccess());
    }
}
