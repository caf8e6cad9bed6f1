package soldavan.mixin.family;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.dimension.end.EndDragonFight;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the otherwise-private {@code portalLocation} of the dragon fight. */
@Mixin(EndDragonFight.class)
public interface EndDragonFightAccessor {
	/**
	 * The accessor can return null, so callers must check before using the position.
	 */
	@Accessor("portalLocation")
	@Nullable BlockPos soldavan$portalLocation();
}
