// Stand-in for Minecraft 1.21.1's Ingredient: a set of accepted items, listed directly or through item tags.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.*;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());
    private static final Codec<Value> VALUE_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Value value, DynamicOps<T> ops, T prefix) {
            String id = value instanceof TagValue t ? t.tag().location().toString() : BuiltInRegistries.ITEM.getKey(((ItemValue) value).item().getItem()).toString();
            return DataResult.success(ops.createMap(Stream.of(Pair.of(ops.createString(value instanceof TagValue ? "tag" : "item"), ops.createString(id)))));
        }

        @Override
        public <T> DataResult<Pair<Value, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<T> item = ops.get(input, "item"), tag = ops.get(input, "tag");
            if (item.isSuccess() == tag.isSuccess()) return DataResult.error(() -> "An ingredient needs exactly one of \"item\" or \"tag\": " + input);
            return (item.isSuccess() ? item : tag).flatMap(ops::getStringValue).flatMap(ResourceLocation::read).flatMap(id -> {
                if (tag.isSuccess()) return DataResult.success(Pair.<Value, T>of(new TagValue(TagKey.create(Registries.ITEM, id)), input));
                Item found = BuiltInRegistries.ITEM.getOptional(id).orElse(Items.AIR);
                return found == Items.AIR ? DataResult.error(() -> "Unknown item: " + id) : DataResult.success(Pair.<Value, T>of(new ItemValue(new ItemStack(found)), input));
            });
        }
    };
    public static final Codec<Ingredient> CODEC = codec(true);
    public static final Codec<Ingredient> CODEC_NONEMPTY = codec(false);
    /**
     * This stub sends an ingredient through its data codec, so tag values arrive as tags;
     * Minecraft's stream codec sends the item stacks that getItems resolves, so a tag arrives
     * expanded into plain item values.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
    private final List<Value> values;

    private Ingredient(List<Value> values) { this.values = values; }

    private static Codec<Ingredient> codec(boolean allowEmpty) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Ingredient ing, DynamicOps<T> ops, T prefix) {
                if (ing.values.size() == 1) return VALUE_CODEC.encode(ing.values.get(0), ops, prefix);
                return ing.values.isEmpty() && !allowEmpty ? DataResult.error(() -> "Empty ingredient") : VALUE_CODEC.listOf().encode(ing.values, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<List<Value>> list = ops.getStream(input).isSuccess() ? VALUE_CODEC.listOf().parse(ops, input) : VALUE_CODEC.parse(ops, input).map(List::of);
                return list.flatMap(l -> l.isEmpty() && !allowEmpty ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined")
                        : DataResult.success(Pair.of(l.isEmpty() ? EMPTY : new Ingredient(List.copyOf(l)), input)));
            }
        };
    }

    public static Ingredient of(ItemLike... items) { return of(Arrays.stream(items).map(ItemStack::new)); }

    public static Ingredient of(Stream<ItemStack> stacks) {
        List<Value> values = stacks.filter(s -> !s.isEmpty()).<Value>map(ItemValue::new).toList();
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(List.of(new TagValue(tag))); }

    public Value[] getValues() { return values.toArray(Value[]::new); }

    public ItemStack[] getItems() {
        List<ItemStack> out = new ArrayList<>();
        for (Value v : values) for (ItemStack s : v.getItems()) if (out.stream().noneMatch(o -> ItemStack.isSameItemSameComponents(o, s))) out.add(s);
        return out.toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (values.isEmpty()) return stack.isEmpty();
        return values.stream().anyMatch(v -> v.test(stack));
    }

    public boolean isEmpty() { return values.isEmpty(); }

    @Override public boolean equals(Object o) { return this == o || o instanceof Ingredient i && values.equals(i.values); }

    @Override public int hashCode() { return values.hashCode(); }

    @Override public String toString() { return "Ingredient" + values; }

    public interface Value {
        List<ItemStack> getItems();

        boolean test(ItemStack stack);
    }

    public record ItemValue(ItemStack item) implements Value {
        @Override public List<ItemStack> getItems() { return List.of(item.copy()); }

        @Override public boolean test(ItemStack stack) { return stack.is(item.getItem()); }

        @Override public boolean equals(Object o) { return o instanceof ItemValue v && ItemStack.matches(item, v.item); }

        @Override public int hashCode() { return ItemStack.hashItemAndComponents(item) * 31 + item.getCount(); }

        @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(item.getItem())); }
    }

    public record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public List<ItemStack> getItems() {
            List<ItemStack> out = new ArrayList<>();
            for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) out.add(new ItemStack(h));
            return out;
        }

        @Override public boolean test(ItemStack stack) { return stack.is(tag); }

        @Override public String toString() { return "#" + tag.location(); }
    }
}
