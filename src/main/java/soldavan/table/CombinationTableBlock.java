/*
 * Block for both table kinds. It has a WEAR state property, a block entity that holds the table's
 * contents and its uses left, and a server-side menu opened with the position and the eternal
 * flag. wearFor maps the uses left to a wear stage against the configured total, and setPlacedBy
 * applies that stage when the placing item carried a uses count. onRemove drops the contents only
 * when the block itself changes, not when only its wear state does.
 */
package soldavan.table;

import soldavan.SoldavanConfig;
import soldavan.platform.TableBlockBase;
import soldavan.registry.ModComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The Combination Table. A regular table wears with use (its {@link #WEAR} state: it chips, then
 * cracks, along the way); an eternal one never does and can also split fusions.
 */
public class CombinationTableBlock extends TableBlockBase {
    /** 0 intact, 1 chipped, 2 cracked. */
    public static final IntegerProperty WEAR = IntegerProperty.create("wear", 0, 2);

    /**
     * Set once at construction; it decides whether placement updates the wear and what the client
     * menu is told.
     */
    private final boolean eternal;

    public CombinationTableBlock(BlockBehaviour.Properties properties, boolean eternal) {
        super(properties);
        this.eternal = eternal;
        // Every new table starts intact.
        registerDefaultState(stateDefinition.any().setValue(WEAR, 0));
    }

    public boolean isEternal() {
        return eternal;
    }

    /** 0 while more than two thirds of the configured uses remain, 1 while more than one third, else 2. */
    public static int wearFor(int usesLeft) {
        // Compares usesLeft / uses against 2/3 and 1/3 by cross-multiplying in long, which avoids
        // integer division and overflow. With 8 uses, 6 to 8 left give 0 (6 * 3 = 18 > 16), 3 to 5
        // give 1 (9 > 8), and 0 to 2 give 2.
        int uses = SoldavanConfig.regularTableUses();
        if (usesLeft * 3L > uses * 2L) return 0;
        if (usesLeft * 3L > uses) return 1;
        return 2;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WEAR);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CombinationTableBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The menu is opened only on the server. The client still returns success so the hand
        // swings, and the screen opens from the server's menu packet.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CombinationTableBlockEntity table) {
            // The client menu reads the position and the eternal flag, in this order.
            player.openMenu(table, buf -> {
                buf.writeBlockPos(pos);
                buf.writeBoolean(isEternal());
            });
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A new wear state of the same table keeps its contents.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CombinationTableBlockEntity table) {
            // Contents are dropped when the block is broken or replaced by a different block,
            // before super.onRemove takes the block entity away.
            table.dropContents(pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // A regular table placed from an item that carries uses shows how worn it is.
        if (!eternal && stack.has(ModComponents.TABLE_USES_LEFT.get())
                && level.getBlockEntity(pos) instanceof CombinationTableBlockEntity table) {
            // UPDATE_ALL notifies neighbours and sends the new state to clients. Eternal tables
            // skip this and stay at wear 0.
            level.setBlock(pos, state.setValue(WEAR, wearFor(table.usesLeft)), Block.UPDATE_ALL);
        }
    }
}
