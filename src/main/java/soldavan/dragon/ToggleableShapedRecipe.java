/*
 * A shaped crafting recipe whose match check first asks DragonEggFallback.enabled(), so it crafts
 * nothing while the fallback is off. The constructor keeps its own copy of each argument, and both
 * the JSON map codec and the network stream codec read these copies back to encode a recipe. The
 * serializer hands out both codecs.
 */
package soldavan.dragon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.level.Level;

/**
 * Shaped recipe that only matches while {@link DragonEggFallback} is enabled.
 */
public class ToggleableShapedRecipe extends ShapedRecipe {

    /**
     * Reads group (default empty), category (MISC if missing or invalid), the pattern fields
     * inline, a strictly checked result and show_notification (default true), then calls the
     * constructor with them in that order.
     */
    public static final MapCodec<ToggleableShapedRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(r -> r.groupName),
            CraftingBookCategory.CODEC.fieldOf("category").orElse(CraftingBookCategory.MISC).forGetter(r -> r.bookCategory),
            ShapedRecipePattern.MAP_CODEC.forGetter(r -> r.shape),
            ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.output),
            Codec.BOOL.optionalFieldOf("show_notification", true).forGetter(r -> r.notify)
            ).apply(i, ToggleableShapedRecipe::new));

    /**
     * Writes group, category, pattern, result and notification flag; the decoder reads them back
     * in exactly this order, so the two lambdas must change together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleableShapedRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, r) -> {
                buf.writeUtf(r.groupName);
                buf.writeEnum(r.bookCategory);
                ShapedRecipePattern.STREAM_CODEC.encode(buf, r.shape);
                ItemStack.STREAM_CODEC.encode(buf, r.output);
                buf.writeBoolean(r.notify);
            },
            buf -> new ToggleableShapedRecipe(
                    buf.readUtf(),
                    buf.readEnum(CraftingBookCategory.class),
                    ShapedRecipePattern.STREAM_CODEC.decode(buf),
                    ItemStack.STREAM_CODEC.decode(buf),
                    buf.readBoolean()
            ));

    /**
     * Returned by getSerializer, tying each recipe instance to both codecs.
     */
    public static final RecipeSerializer<ToggleableShapedRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override
        public MapCodec<ToggleableShapedRecipe> codec() {
            return MAP_CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ToggleableShapedRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    };

    // Copies of the constructor arguments, used by the codecs.
    private final String groupName;
    private final CraftingBookCategory bookCategory;
    private final ShapedRecipePattern shape;
    private final ItemStack output;
    private final boolean notify;

    /**
     * Passes every argument to ShapedRecipe and keeps a copy, so a recipe decoded by either codec
     * encodes back to the same values.
     */
    public ToggleableShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result, boolean showNotification) {
        super(group, category, pattern, result, showNotification);
        this.groupName = group;
        this.bookCategory = category;
        this.shape = pattern;
        this.output = result;
        this.notify = showNotification;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // The flag is checked first, so while the fallback is off the grid is not compared at all
        // and no input matches.
        return DragonEggFallback.enabled() && super.matches(input, level);
    }
}
