// Stand-in for Minecraft 1.21.1's Item, with NeoForge's IItemExtension defaults placed directly on it.
package net.minecraft.world.item;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Unit;
import net.minecraft.world.*;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final DataComponentMap components;
    private Holder.Reference<Item> holder;

    public Item(Properties properties) {
        this.components = properties.components.build();
    }

    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

    public DataComponentMap components() { return components; }

    /**
     * Looks the holder up on first call and throws for an unregistered item, unlike Minecraft,
     * which creates an intrusive holder when the item is constructed.
     */
    public Holder.Reference<Item> builtInRegistryHolder() {
        if (holder == null) holder = BuiltInRegistries.ITEM.getHolderOrThrow(BuiltInRegistries.ITEM.getResourceKey(this).orElseThrow());
        return holder;
    }

    @Override
    public Item asItem() { return this; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }

    /**
     * Always passes here, unlike Minecraft, where an item with a food component starts eating when
     * the player can eat and fails otherwise.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {}

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {}

    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }

    public int getEnchantmentValue() { return 0; }

    public boolean isEnchantable(ItemStack stack) { return stack.getMaxStackSize() == 1 && getEnchantmentValue(stack) > 0; }

    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return false; }

    public ItemEnchantments getAllEnchantments(ItemStack stack, HolderLookup.RegistryLookup<Enchantment> lookup) {
        return stack.getTagEnchantments();
    }

    public int getEnchantmentLevel(ItemStack stack, Holder<Enchantment> enchantment) {
        return stack.getTagEnchantments().getLevel(enchantment);
    }

    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        return enchantment.value().isSupportedItem(stack);
    }

    public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) {
        return enchantment.value().isPrimaryItem(stack);
    }

    public int getEnchantmentValue(ItemStack stack) { return getEnchantmentValue(); }

    public boolean canElytraFly(ItemStack stack, LivingEntity entity) { return false; }

    public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) { return false; }

    public boolean canBeHurtBy(ItemStack stack, DamageSource source) {
        return !(stack.has(DataComponents.FIRE_RESISTANT) && source.is(DamageTypeTags.IS_FIRE));
    }

    public boolean isPiglinCurrency(ItemStack stack) { return stack.is(Items.GOLD_INGOT); }

    public boolean makesPiglinsNeutral(ItemStack stack, LivingEntity wearer) {
        return stack.getItem() instanceof ArmorItem a && a.getMaterial().value() == ArmorMaterials.GOLD.value();
    }

    public boolean isEnderMask(ItemStack stack, Player player, EnderMan enderman) { return stack.is(Items.CARVED_PUMPKIN); }

    public boolean canWalkOnPowderedSnow(ItemStack stack, LivingEntity wearer) { return stack.is(Items.LEATHER_BOOTS); }

    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        Equipable e = Equipable.get(stack);
        return e == null ? null : e.getEquipmentSlot();
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.getPath();
    }

    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        HolderLookup.Provider registries();

        static TooltipContext of(HolderLookup.Provider registries) { return () -> registries; }
    }

    public static class Properties {
        final DataComponentMap.Builder components = DataComponentMap.builder();

        public Properties() {
            components.set(DataComponents.MAX_STACK_SIZE, 64);
            components.set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            components.set(DataComponents.REPAIR_COST, 0);
            components.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            components.set(DataComponents.RARITY, Rarity.COMMON);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties stacksTo(int max) { return component(DataComponents.MAX_STACK_SIZE, max); }

        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            component(DataComponents.DAMAGE, 0);
            return stacksTo(1);
        }

        public Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }

        public Properties fireResistant() { return component(DataComponents.FIRE_RESISTANT, Unit.INSTANCE); }

        public Properties attributes(ItemAttributeModifiers modifiers) { return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers); }
    }
}
