// Stand-in for Minecraft 1.21.1's ShapedRecipePattern: a keyed grid of ingredients, matched as is or mirrored.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.*;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.*;

public final class ShapedRecipePattern {
    private static final Codec<Character> SYMBOL_CODEC = Codec.STRING.comapFlatMap(s -> s.length() == 1 && !" ".equals(s)
            ? DataResult.success(s.charAt(0)) : DataResult.error(() -> "Invalid key entry: '" + s + "' must be one character other than space"), String::valueOf);
    private static final Codec<List<String>> PATTERN_CODEC = Codec.STRING.listOf().validate(rows -> rows.isEmpty() || rows.size() > 3
            || rows.stream().anyMatch(r -> r.isEmpty() || r.length() > 3 || r.length() != rows.get(0).length())
            ? DataResult.error(() -> "Invalid pattern: 1 to 3 rows of the same width, 1 to 3") : DataResult.success(rows));
    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = Data.MAP_CODEC.flatXmap(ShapedRecipePattern::unpack,
            p -> p.data.map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Cannot encode unpacked recipe")));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipePattern> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(MAP_CODEC.codec());
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final Optional<Data> data;
    private final int ingredientCount;

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients, Optional<Data> data) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.data = data;
        this.ingredientCount = (int) ingredients.stream().filter(i -> !i.isEmpty()).count();
    }

    private static DataResult<ShapedRecipePattern> unpack(Data data) {
        List<String> rows = data.pattern();
        int w = rows.get(0).length();
        NonNullList<Ingredient> list = NonNullList.withSize(w * rows.size(), Ingredient.EMPTY);
        Set<Character> unused = new HashSet<>(data.key().keySet());
        for (int i = 0; i < list.size(); i++) {
            char c = rows.get(i / w).charAt(i % w);
            if (c == ' ') continue;
            Ingredient ing = data.key().get(c);
            if (ing == null) return DataResult.error(() -> "Pattern references symbol '" + c + "' but it's not defined in the key");
            unused.remove(c);
            list.set(i, ing);
        }
        if (!unused.isEmpty()) return DataResult.error(() -> "Key defines symbols that aren't used in pattern: " + unused);
        return DataResult.success(new ShapedRecipePattern(w, rows.size(), list, Optional.of(data)));
    }

    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != ingredientCount || input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) if (!ingredients.get((mirrored ? width - 1 - x : x) + y * width).test(input.getItem(x, y))) return false;
        }
        return true;
    }

    public int width() { return width; }

    public int height() { return height; }

    public NonNullList<Ingredient> ingredients() { return ingredients; }

    public record Data(Map<Character, Ingredient> key, List<String> pattern) {
        public static final MapCodec<Data> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.unboundedMap(SYMBOL_CODEC, Ingredient.CODEC_NONEMPTY).<Map<Character, Ingredient>>xmap(LinkedHashMap::new, m -> m).fieldOf("key").forGetter(Data::key),
                PATTERN_CODEC.fieldOf("pattern").forGetter(Data::pattern)
        ).apply(i, Data::new));
    }
}
