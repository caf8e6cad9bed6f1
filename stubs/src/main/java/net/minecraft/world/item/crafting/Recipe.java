// Stand-in for Minecraft 1.21.1's Recipe: matching an input and producing a result.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    Codec<Recipe<?>> CODEC = BuiltInRegistries.RECIPE_SERIALIZER.byNameCodec().dispatch(Recipe::getSerializer, RecipeSerializer::codec);

    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    ItemStack getResultItem(HolderLookup.Provider registries);

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();

    default NonNullList<Ingredient> getIngredients() { return NonNullList.create(); }
}
