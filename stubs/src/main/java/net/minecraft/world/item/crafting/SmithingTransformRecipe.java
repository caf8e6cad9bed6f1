// Stand-in for Minecraft 1.21.1's SmithingTransformRecipe: turns the base into the result item, keeping its components.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmithingTransformRecipe implements SmithingRecipe {
    final Ingredient template;
    final Ingredient base;
    final Ingredient addition;
    final ItemStack result;

    public SmithingTransformRecipe(Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
    }

    @Override public boolean matches(SmithingRecipeInput input, Level level) { return template.test(input.template()) && base.test(input.base()) && addition.test(input.addition()); }

    @Override
    public ItemStack assemble(SmithingRecipeInput input, HolderLookup.Provider registries) {
        ItemStack out = input.base().transmuteCopy(result.getItem(), result.getCount());
        out.applyComponents(result.getComponentsPatch());
        return out;
    }

    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }

    @Override public NonNullList<Ingredient> getIngredients() { return NonNullList.of(Ingredient.EMPTY, template, base, addition); }

    @Override public boolean isTemplateIngredient(ItemStack stack) { return template.test(stack); }

    @Override public boolean isBaseIngredient(ItemStack stack) { return base.test(stack); }

    @Override public boolean isAdditionIngredient(ItemStack stack) { return addition.test(stack); }

    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SMITHING_TRANSFORM; }

    public static class Serializer implements RecipeSerializer<SmithingTransformRecipe> {
        private static final MapCodec<SmithingTransformRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Ingredient.CODEC.fieldOf("template").forGetter(r -> r.template),
                Ingredient.CODEC.fieldOf("base").forGetter(r -> r.base),
                Ingredient.CODEC.fieldOf("addition").forGetter(r -> r.addition),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.result)
        ).apply(i, SmithingTransformRecipe::new));
        /**
         * As in ShapedRecipe, this stub sends the recipe through its record codec, while Minecraft
         * writes template, base and addition with Ingredient's stream codec and the result with
         * ItemStack's.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, SmithingTransformRecipe> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC.codec());

        @Override public MapCodec<SmithingTransformRecipe> codec() { return CODEC; }

        @Override public StreamCodec<RegistryFriendlyByteBuf, SmithingTransformRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
