/*
 * Declares the block entity type register under the soldavan namespace and a single combination
 * table type, built by one CombinationTableBlockEntity factory for both the plain and the eternal
 * table blocks.
 */
package soldavan.registry;

import soldavan.table.CombinationTableBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
	private ModBlockEntities() {}

	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
			DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "soldavan");

	/**
	 * The supplier calls get() on both block holders, so it has to run after ModBlocks has
	 * registered them.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CombinationTableBlockEntity>> COMBINATION_TABLE =
			BLOCK_ENTITIES.register("combination_table", () -> BlockEntityType.Builder.of(
					CombinationTableBlockEntity::new,
					new Block[]{ModBlocks.COMBINATION_TABLE.get(), ModBlocks.ETERNAL_COMBINATION_TABLE.get()}
			).build(null));
}
