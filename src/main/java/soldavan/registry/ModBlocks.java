/*
 * Deferred register of the mod's four blocks under the soldavan namespace. The two combination
 * tables share one properties builder and differ only in the eternal flag passed to
 * CombinationTableBlock. The other two blocks copy obsidian and the netherite block. As with any
 * DeferredRegister, the entries resolve only once BLOCKS has been registered to the mod event bus.
 */
package soldavan.registry;

import soldavan.platform.Mc;
import soldavan.table.CombinationTableBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
	private ModBlocks() {}

	/**
	 * The suppliers below run when registration happens, not when this class loads.
	 */
	public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("soldavan");

	/**
	 * Both tables are built like an anvil and cannot be pushed by pistons; the block item names
	 * follow these ids.
	 */
	public static final DeferredBlock<CombinationTableBlock> COMBINATION_TABLE = BLOCKS.register("combination_table",
			() -> new CombinationTableBlock(tableProperties(), false));
	public static final DeferredBlock<CombinationTableBlock> ETERNAL_COMBINATION_TABLE = BLOCKS.register("eternal_combination_table",
			() -> new CombinationTableBlock(tableProperties(), true));

	public static final DeferredBlock<Block> INFUSED_OBSIDIAN = BLOCKS.register("infused_obsidian",
			() -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.OBSIDIAN)));
	public static final DeferredBlock<Block> ENLIGHTENED_NETHERITE_BLOCK = BLOCKS.register("enlightened_netherite_block",
			() -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.NETHERITE_BLOCK)));

	/**
	 * Built anew for each table, so the two blocks never share one mutable Properties instance. It
	 * copies every anvil property and then overrides the piston reaction with Mc.IMMOVABLE.
	 */
	private static BlockBehaviour.Properties tableProperties() {
		return BlockBehaviour.Properties.ofFullCopy(Blocks.ANVIL).pushReaction(Mc.IMMOVABLE);
	}
}
