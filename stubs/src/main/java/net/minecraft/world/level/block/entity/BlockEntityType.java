// Stand-in for Minecraft 1.21.1's BlockEntityType: a block entity factory bound to its valid blocks.
package net.minecraft.world.level.block.entity;

import com.mojang.datafixers.types.Type;
import java.util.Set;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = register("chest", Builder.of(ChestBlockEntity::new, Blocks.CHEST));
    public static final BlockEntityType<ShulkerBoxBlockEntity> SHULKER_BOX =
            register("shulker_box", Builder.of(ShulkerBoxBlockEntity::new, Blocks.SHULKER_BOX));
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    /**
     * Drops dataType, unlike the game, which keeps it.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Type<?> dataType) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, Builder<T> builder) {
        // Builds with a null data fixer type, while the game fetches the type for the id from its
        // data fixer.
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, name, builder.build(null));
    }

    public static ResourceLocation getKey(BlockEntityType<?> type) {
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory, Set.of(blocks));
        }

        public BlockEntityType<T> build(Type<?> dataType) {
            return new BlockEntityType<>(factory, validBlocks, dataType);
        }
    }
}
