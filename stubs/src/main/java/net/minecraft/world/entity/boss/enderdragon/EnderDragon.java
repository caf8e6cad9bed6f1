// Stand-in for Minecraft 1.21.1's EnderDragon: a mob whose death animation runs 200 ticks before removal.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;

public class EnderDragon extends Mob {
    public int dragonDeathTime;
    private EndDragonFight dragonFight;

    public EnderDragon(Level level) {
        super(level);
        setHealth(200.0F);
    }

    public EndDragonFight getDragonFight() {
        if (dragonFight == null && level() instanceof ServerLevel serverLevel) return serverLevel.getDragonFight();
        return dragonFight;
    }

    @Override
    protected void tickDeath() {
        dragonDeathTime++;
        // Only removes the dragon, whereas Minecraft also drops experience and tells the dragon
        // fight it was killed.
        if (dragonDeathTime == 200 && !level().isClientSide()) remove(RemovalReason.KILLED);
    }
}
