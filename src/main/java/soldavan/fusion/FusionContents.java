/*
 * Holds the two halves of a fusion and its look. Saving and loading go through CODEC, where a half
 * that fails to decode is logged and becomes empty rather than failing the record. The network
 * uses STREAM_CODEC, built from the plain item stack codecs. collapseDecoded turns a fusion that
 * lost a half into what remains. Equality and hashing compare stack contents, not stack identity.
 */
package soldavan.fusion;

import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import soldavan.registry.ModComponents;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * An ordered pair of leaf stacks plus the fusion's appearance. Both sides are copied on
 * construction.
 */
public record FusionContents(ItemStack left, ItemStack right, Appearance appearance) {
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * A side that fails to load decodes as the empty stack instead of failing the whole record.
     */
    private static final Codec<ItemStack> LENIENT_SIDE = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            // On failure the error message, or "?" if there is none, is logged. The half decodes
            // as empty, and the raw input is handed back as the unconsumed remainder.
            DataResult<Pair<ItemStack, T>> result = ItemStack.CODEC.decode(ops, input);
            if (result.isSuccess()) return result;
            LOG.warn("Dropping a fused piece that cannot be loaded ({}): {}",
                    result.error().map(DataResult.Error::message).orElse("?"), input);
            return DataResult.success(Pair.of(ItemStack.EMPTY, input));
        }

        @Override
        public <T> DataResult<T> encode(ItemStack input, DynamicOps<T> ops, T prefix) {
            // Only decoding is lenient; encoding uses the ordinary item stack codec unchanged.
            return ItemStack.CODEC.encode(input, ops, prefix);
        }
    };

    public static final Codec<FusionContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            LENIENT_SIDE.fieldOf("left").forGetter(FusionContents::left),
            LENIENT_SIDE.fieldOf("right").forGetter(FusionContents::right),
            Appearance.CODEC.fieldOf("appearance").forGetter(FusionContents::appearance)
    ).apply(i, FusionContents::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, FusionContents> STREAM_CODEC = StreamCodec.composite(
            ItemStack.STREAM_CODEC, FusionContents::left,
            ItemStack.STREAM_CODEC, FusionContents::right,
            Appearance.STREAM_CODEC, FusionContents::appearance,
            FusionContents::new
    );

    public FusionContents {
        // Copying means later changes to the caller's stacks never reach the record.
        left = left.copy();
        right = right.copy();
    }

    /**
     * A fusion missing a half collapses to a copy of the remaining half (or the empty stack if
     * both are gone).
     */
    public static ItemStack collapseDecoded(ItemStack stack) {
        // The component may not be registered yet.
        if (!ModComponents.FUSION.isBound()) return stack;
        FusionContents contents = stack.get(ModComponents.FUSION.get());
        // Stacks without the fusion component, or with both halves present, come back unchanged.
        if (contents == null || (!contents.left().isEmpty() && !contents.right().isEmpty())) return stack;
        // If the left half is empty the right is kept, even when the right is empty too.
        ItemStack rest = contents.left().isEmpty() ? contents.right() : contents.left();
        LOG.warn("A fused {} lost a piece on load; {} remains", stack.getItem(),
                rest.isEmpty() ? "nothing" : rest);
        // Returned as a copy, separate from the stack held in the component.
        return rest.copy();
    }

    @Override
    public boolean equals(Object o) {
        // ItemStack does not override equals, so item, count and components are compared here
        // through ItemStack.matches.
        return o instanceof FusionContents f
                && appearance == f.appearance
                && ItemStack.matches(left, f.left)
                && ItemStack.matches(right, f.right);
    }

    @Override
    public int hashCode() {
        // The hash leaves counts out. Stacks that match have the same item and components, so
        // equal records still hash alike.
        int h = ItemStack.hashItemAndComponents(left);
        h = 31 * h + ItemStack.hashItemAndComponents(right);
        return 31 * h + appearance.hashCode();
    }
}
