package soldavan.fusion;

import org.jspecify.annotations.Nullable;

/**
 * Duck interface for the live fusion held directly on a {@link net.minecraft.world.item.ItemStack}.
 */
public interface LiveFusionHolder {
    /**
     * Null until LiveFusionCache first creates state for the stack.
     */
    @Nullable LiveFusion soldavan$getLiveFusion();

    void soldavan$setLiveFusion(@Nullable LiveFusion fusion);
}
