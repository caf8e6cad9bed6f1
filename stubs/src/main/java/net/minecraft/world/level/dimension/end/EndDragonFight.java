// Stand-in for Minecraft 1.21.1's EndDragonFight: the end's fight state, here only the exit portal's place.
package net.minecraft.world.level.dimension.end;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class EndDragonFight {
    private final ServerLevel level;
    private BlockPos portalLocation;

    public EndDragonFight(ServerLevel level) {
        this.level = level;
    }

    public void setPortalLocation(BlockPos pos) {
        this.portalLocation = pos;
    }

    public ServerLevel level() {
        return level;
    }
}
