// Stand-in for Minecraft 1.21.1's ItemStack (with NeoForge's IItemStackExtension): an item, a count and a patched component map.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.*;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.ChatFormatting;
import net.minecraft.core.*;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.*;
import net.minecraft.tags.TagKey;
import net.minecraft.world.*;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.*;
import net.minecraft.world.level.*;
import net.neoforged.neoforge.capabilities.*;

public final class ItemStack implements DataComponentHolder {
    private static final Codec<Item> ITEM_NON_AIR = BuiltInRegistries.ITEM.byNameCodec()
            .validate(i -> i == Items.AIR ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(i));
    public static final Codec<ItemStack> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(i -> i.group(
            ITEM_NON_AIR.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).fieldOf("count").orElse(1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(i, (item, count, patch) -> new ItemStack(item.builtInRegistryHolder(), count, patch))));
    public static final Codec<ItemStack> STRICT_CODEC = CODEC;
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            Optional<Long> size = ops.getMapValues(input).result().map(s -> s.count());
            if (size.isPresent() && size.get() == 0) return DataResult.success(Pair.of(EMPTY, input));
            return CODEC.decode(ops, input);
        }

        @Override
        public <T> DataResult<T> encode(ItemStack input, DynamicOps<T> ops, T prefix) {
            return input.isEmpty() ? DataResult.success(ops.emptyMap()) : CODEC.encode(input, ops, prefix);
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(OPTIONAL_CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new PatchedDataComponentMap(DataComponentMap.EMPTY));

    private final Item item;
    private int count;
    private final PatchedDataComponentMap components;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new PatchedDataComponentMap(item.asItem().components()));
    }

    public ItemStack(Holder<Item> item) { this(item.value(), 1); }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count, PatchedDataComponentMap.fromPatch(item.value().components(), patch));
    }

    private ItemStack(Item item, int count, PatchedDataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).result();
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        Tag out = CODEC.encode(this, registries.createSerializationContext(NbtOps.INSTANCE), prefix).getOrThrow();
        if (prefix instanceof CompoundTag p && out instanceof CompoundTag c && p != c) return p.merge(c);
        return out;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public Holder<Item> getItemHolder() { return getItem().builtInRegistryHolder(); }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return getItemHolder().is(tag); }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { grow(-n); }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        return new ItemStack(item, count, components.copy());
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack out = copy();
        out.setCount(n);
        return out;
    }

    public ItemStack copyAndClear() {
        ItemStack out = copy();
        setCount(0);
        return out;
    }

    public ItemStack transmuteCopy(ItemLike to, int n) {
        if (isEmpty()) return EMPTY;
        return new ItemStack(to.asItem().builtInRegistryHolder(), n, components.asPatch());
    }

    public DataComponentMap getComponents() { return components; }

    public DataComponentPatch getComponentsPatch() { return isEmpty() ? DataComponentPatch.EMPTY : components.asPatch(); }

    public void applyComponents(DataComponentPatch patch) { components.applyPatch(patch); }

    public boolean has(DataComponentType<?> type) { return getComponents().has(type); }

    public <T> T get(DataComponentType<? extends T> type) { return getComponents().get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public <T> T set(DataComponentType<? super T> type, T value) { return components.set(type, value); }

    public <T> T remove(DataComponentType<? extends T> type) { return components.remove(type); }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components);
    }

    public static boolean listMatches(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (!matches(a.get(i), b.get(i))) return false;
        return true;
    }

    public static int hashItemAndComponents(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        return 31 * stack.getItem().hashCode() + stack.components.hashCode();
    }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }

    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE); }

    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    public int getDamageValue() { return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage()); }

    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage())); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || entity instanceof Player p && p.hasInfiniteMaterials()) return;
        int unbreaking = getEnchantmentLevel(BuiltInRegistries.ENCHANTMENT.getHolderOrThrow(Enchantments.UNBREAKING));
        if (unbreaking > 0) {
            double keep = unbreaking / (unbreaking + 1.0) * (Equipable.get(this) != null ? 0.6 : 1.0);
            int real = 0;
            for (int i = 0; i < amount; i++) if (ThreadLocalRandom.current().nextDouble() >= keep) real++;
            amount = real;
        }
        if (amount <= 0) return;
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        } else {
            setDamageValue(damage);
        }
    }

    public Rarity getRarity() {
        Rarity r = getOrDefault(DataComponents.RARITY, Rarity.COMMON);
        if (!isEnchanted()) return r;
        return r == Rarity.RARE ? Rarity.EPIC : r.ordinal() < Rarity.RARE.ordinal() ? Rarity.RARE : r;
    }

    public boolean isEnchanted() { return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty(); }

    public boolean hasFoil() {
        Boolean glint = get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return glint != null ? glint : getItem().isFoil(this);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name == null) name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName().copy().withStyle(getRarity().color()));
        getItem().appendHoverText(this, context, lines, flag);
        ItemEnchantments ench = getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (ench.showInTooltip()) ench.addToTooltip(lines::add);
        ItemAttributeModifiers mods = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (mods.showInTooltip()) mods.addToTooltip(lines::add);
        if (flag.isAdvanced()) {
            if (isDamaged()) lines.add(Component.translatable("item.durability", getMaxDamage() - getDamageValue(), getMaxDamage()));
            lines.add(Component.literal(BuiltInRegistries.ITEM.getKey(getItem()).toString()).withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public ItemAttributeModifiers getAttributeModifiers() {
        return getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
    }

    public EquipmentSlot getEquipmentSlot() { return getItem().getEquipmentSlot(this); }

    public ItemEnchantments getTagEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

    public ItemEnchantments getAllEnchantments(HolderLookup.RegistryLookup<Enchantment> lookup) {
        return getItem().getAllEnchantments(this, lookup);
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) { return getItem().getEnchantmentLevel(this, enchantment); }

    public <T> T getCapability(ItemCapability<T, Void> cap) { return CapabilityHooks.getItem(cap, this, null); }

    public boolean canElytraFly(LivingEntity entity) { return getItem().canElytraFly(this, entity); }

    public boolean elytraFlightTick(LivingEntity entity, int flightTicks) { return getItem().elytraFlightTick(this, entity, flightTicks); }

    public boolean canBeHurtBy(DamageSource source) { return getItem().canBeHurtBy(this, source); }

    public boolean supportsEnchantment(Holder<Enchantment> enchantment) { return getItem().supportsEnchantment(this, enchantment); }

    public boolean isPrimaryItemFor(Holder<Enchantment> enchantment) { return getItem().isPrimaryItemFor(this, enchantment); }

    public int getEnchantmentValue() { return getItem().getEnchantmentValue(this); }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
