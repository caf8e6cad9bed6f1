/*
 * Supplies the combination table block's map codec and forces model rendering, as an abstract
 * BaseEntityBlock base for that block.
 */
package soldavan.platform;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import soldavan.table.CombinationTableBlock;

import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Version-specific base of the combination table block: its codec and model
 * render shape.
 */
public abstract class TableBlockBase extends BaseEntityBlock {
    protected TableBlockBase(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Encodes the block properties and an eternal flag read via isEternal; decoding passes both,
     * in that order, to the CombinationTableBlock constructor.
     */
    public static final MapCodec<CombinationTableBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            propertiesCodec(),
            Codec.BOOL.fieldOf("eternal")
                    .forGetter(CombinationTableBlock::isEternal))
            .apply(i, CombinationTableBlock::new));

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock defaults to INVISIBLE, so without this override the block's baked model
        // would not be drawn.
        return RenderShape.MODEL;
    }
}
