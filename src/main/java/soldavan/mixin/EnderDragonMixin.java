package soldavan.mixin;

import soldavan.SoldavanConfig;
import soldavan.dragon.DragonEggFallback;
import soldavan.platform.Mc;
import soldavan.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Drops a random number of dragon scales on top of the exit portal (or at the dragon's
// position without one) once the dragon's death animation has finished and it is removed.
@Mixin(EnderDragon.class)
public abstract class EnderDragonMixin {
    @Inject(method = "tickDeath", at = @At("TAIL"))
    private void soldavan$dropScales(CallbackInfo ci) {
        EnderDragon self = (EnderDragon) (Object) this;
        // Only the death tick where the timer has reached 200 and the dragon is already removed
        // qualifies; client-side levels never drop.
        if (self.dragonDeathTime < 200 || !self.isRemoved()
                || !(self.level() instanceof ServerLevel level)) {
            return;
        }
        if (!DragonEggFallback.enabled() || !Mc.mobDrops(level)) {
            return;
        }

        Vec3 at = self.position();
        BlockPos portal = Mc.exitPortal(self);
        if (portal != null) {
            // Rest the scales on top of the portal column.
            BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, portal);
            at = Vec3.atBottomCenterOf(top);
        }
        // Inclusive range: with min 2 and max 5, nextInt(4) gives 0 to 3, so 2 to 5 scales.
        // Requires max >= min, since nextInt rejects a bound of zero or less.
        ItemEntity scales = new ItemEntity(level, at.x, at.y, at.z,
                new ItemStack(ModItems.DRAGON_SCALE.get(),
                SoldavanConfig.dragonScalesMin() + self.getRandom().nextInt(
                SoldavanConfig.dragonScalesMax() - SoldavanConfig.dragonScalesMin() + 1)));
        // The ItemEntity constructor gives a random spread; clearing it keeps the scales where
        // they were placed.
        scales.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(scales);
    }
}
