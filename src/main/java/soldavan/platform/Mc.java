package soldavan.platform;

import soldavan.mixin.family.EndDragonFightAccessor;
import soldavan.slots.SlotState;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CollectionTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.moddiscovery.ModFile;

import org.jspecify.annotations.Nullable;

/**
 * The Minecraft-platform veneer for 1.21.1: every version-specific call the
 * rest of the mod needs, in one place. The NeoForge hooks for this line live
 * in {@link Platform1211}.
 */
public final class Mc {

    /** The Minecraft version this veneer targets. */
    public static final String VERSION = "1.21.1";

    /** The push reaction that keeps a block from being moved. */
    public static final PushReaction IMMOVABLE = PushReaction.BLOCK;

    /** The config type used for local (non-synced) settings on this line. */
    public static final ModConfig.Type LOCAL_CONFIG = ModConfig.Type.COMMON;

    private Mc() {}

    /** Live view of a LivingEntity's slots. */
    public static SlotState slots(LivingEntity entity) {
        // This relies on every LivingEntity implementing SlotState at runtime; otherwise the cast
        // throws. The result is the entity itself, a live view rather than a snapshot.
        return (SlotState) entity;
    }

    /** No class counts as a slot-access frame on 1.21.1. */
    public static boolean isSlotAccessFrame(Class<?> frame) {
        // Always false, so no stack frame counts as slot access on this line.
        return false;
    }

    // ───── Registration ─────

    /** Registers the version-specific hooks on the mod bus. */
    public static void registerVersionHooks(IEventBus modBus) {
        Platform1211.register(modBus);
    }

    /** Whether this is the physical client. */
    public static boolean isClient() {
        return FMLEnvironment.dist.isClient();
    }

    /** The name of the mod file's secure jar. */
    public static String moduleName(ModFile module) {
        return module.getSecureJar().name();
    }

    /** The humanoid armor slot the stack equips to, if any. */
    public static Optional<EquipmentSlot> armorSlot(ItemStack stack) {
        // Empty stacks return empty before any slot lookup.
        if (stack.isEmpty()) return Optional.empty();
        Equipable equip = Equipable.get(stack);
        // Equipable takes precedence; stacks without it fall back to the stack's own equipment
        // slot.
        EquipmentSlot slot = (equip != null) ? equip.getEquipmentSlot() : stack.getEquipmentSlot();
        // Only HUMANOID_ARMOR counts, so hand slots and animal armor give empty.
        return (slot != null && slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR)
                ? Optional.of(slot) : Optional.empty();
    }

    /** Armor set key by material id; empty for non-armor or unregistered materials. */
    public static Optional<String> armorSetKey(ItemStack stack) {
        if (stack.getItem() instanceof ArmorItem armor) {
            // A material held as a direct holder has no registry key and gives empty. For example,
            // the key minecraft:iron gives "material:minecraft:iron".
            return armor.getMaterial().unwrapKey()
                    .map(key -> "material:" + key.location());
        }
        return Optional.empty();
    }

    /** Whether the doMobLoot game rule is on. */
    public static boolean mobDrops(ServerLevel level) {
        return level.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT);
    }

    /**
     * The dragon's exit portal position, read through
     * {@link EndDragonFightAccessor}; null without a dragon fight.
     */
    public static @Nullable BlockPos exitPortal(EnderDragon dragon) {
        EndDragonFight fight = dragon.getDragonFight();
        return fight == null ? null : ((EndDragonFightAccessor) fight).soldavan$portalLocation();
    }

    /** Drops the stack from the player. */
    public static void drop(Player player, ItemStack stack) {
        player.drop(stack, false);
    }

    /** Puts the stack back into the inventory. */
    public static void placeBack(Inventory inventory, ItemStack stack) {
        inventory.placeItemBackInInventory(stack);
    }

    /** Copies of every stack in the container contents. */
    public static Stream<ItemStack> allItems(ItemContainerContents contents) {
        // Copies let callers mutate freely. Unlike nonEmptyItems, empty stacks are not filtered
        // out here.
        return contents.stream().map(ItemStack::copy);
    }

    /** A bundle's stacks as copies. */
    public static Stream<ItemStack> items(BundleContents bundle) {
        return bundle.itemCopyStream();
    }

    /** The registry id of the stack's item as a string. */
    public static String itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /** Whether the source has gamemaster (level 2) permission. */
    public static boolean isGamemaster(CommandSourceStack source) {
        return source.hasPermission(2);
    }

    /** Shows the text in the player's action bar. */
    public static void overlay(ServerPlayer player, Component line) {
        // true routes the line to the action bar instead of chat.
        player.displayClientMessage(line, true);
    }

    /** Whether the block is within the player's reach plus the given slack. */
    public static boolean withinReach(Player player, BlockPos pos, double slack) {
        // The slack is added on top of the player's block interaction range.
        return player.canInteractWithBlock(pos, slack);
    }

    /** An ingredient for the item tag; empty when the tag isn't bound. */
    public static Optional<Ingredient> tagIngredient(ResourceLocation id) {
        TagKey<Item> key = TagKey.create(Registries.ITEM, id);
        // getTag stays empty until tags are bound, so calls made before tag loading return empty
        // even for tags that later exist.
        return BuiltInRegistries.ITEM.getTag(key).map(set -> Ingredient.of(key));
    }

    /** The compound's keys. */
    public static Set<String> keys(CompoundTag compound) {
        return compound.getAllKeys();
    }

    /** The numeric tag's value as a double. */
    public static double number(NumericTag tag) {
        return tag.getAsDouble();
    }

    /** The collection's entries as tags. */
    public static Iterable<? extends Tag> elements(CollectionTag<?> list) {
        // CollectionTag is itself iterable, so the list is returned as is, as a live view.
        return list;
    }

    /** The int under the key when it holds any numeric tag. */
    public static OptionalInt intEntry(CompoundTag compound, String key) {
        // TAG_ANY_NUMERIC also accepts byte, short, long, float and double. getInt narrows them,
        // so a double 3.9 reads as 3.
        return compound.contains(key, Tag.TAG_ANY_NUMERIC)
                ? OptionalInt.of(compound.getInt(key))
                : OptionalInt.empty();
    }

    /** Copies of the non-empty stacks in the container contents. */
    public static Stream<ItemStack> nonEmptyItems(ItemContainerContents contents) {
        return contents.nonEmptyStream().map(ItemStack::copy);
    }

    /** Bundle contents holding the given stacks. */
    public static BundleContents bundleOf(List<ItemStack> items) {
        return new BundleContents(items);
    }

    /** The player's profile name. */
    public static String playerName(ServerPlayer player) {
        return player.getGameProfile().getName();
    }

    /** The world's vertical bounds. */
    public static int minY(Level level) {
        // Min is inclusive and max is exclusive. For example, a world from -64 with height 384
        // gives maxY 320.
        return level.getMinBuildHeight();
    }

    public static int maxY(Level level) {
        return level.getMaxBuildHeight();
    }

    /** The enchantments with their tooltip hidden. */
    public static ItemEnchantments hiddenInTooltip(ItemEnchantments source) {
        // Returns a new ItemEnchantments; the source keeps its tooltip setting.
        return source.withTooltip(false);
    }
}
