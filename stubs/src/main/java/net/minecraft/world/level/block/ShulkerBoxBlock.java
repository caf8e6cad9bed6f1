// Stand-in for Minecraft 1.21.1's ShulkerBoxBlock: a container block whose item keeps its contents.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;

public class ShulkerBoxBlock extends BaseEntityBlock {
    public ShulkerBoxBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ShulkerBoxBlock> codec() {
        return simpleCodec(ShulkerBoxBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Creates the block entity with no dye colour, unlike the game, which passes the block's
        // colour to it.
        return new ShulkerBoxBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
