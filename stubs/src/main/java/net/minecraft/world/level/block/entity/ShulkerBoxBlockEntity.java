// Stand-in for Minecraft 1.21.1's ShulkerBoxBlockEntity: a 27-slot container whose contents travel with its item.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.*;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.state.BlockState;

public class ShulkerBoxBlockEntity extends BaseContainerBlockEntity {
    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) {
        // Has no dye colour or lid animation, unlike the game's shulker box entity.
        super(BlockEntityType.SHULKER_BOX, pos, state, 27);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        builder.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
    }
}
