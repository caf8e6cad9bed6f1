// Stand-in for Minecraft 1.21.1's ChestBlock: a single chest whose contents spill when it is removed.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike vanilla, there are no facing, chest type or waterlogged properties, so chests never join
 * into double chests.
 */
public class ChestBlock extends BaseEntityBlock {
    public ChestBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ChestBlock> codec() {
        return simpleCodec(ChestBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            for (int i = 0; i < chest.getContainerSize(); i++) {
                if (!chest.getItem(i).isEmpty()) Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), chest.removeItemNoUpdate(i));
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
