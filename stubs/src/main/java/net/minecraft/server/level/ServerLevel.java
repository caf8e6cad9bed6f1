// Stand-in for Minecraft 1.21.1's ServerLevel: a server-side dimension of the stand-in server.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.*;
import net.minecraft.world.level.dimension.end.EndDragonFight;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final EndDragonFight dragonFight;
    /**
     * Fixed at 0, 64, 0 with no setter in this stub, unlike Minecraft, which takes the spawn from
     * the level's saved data.
     */
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.dragonFight = dimension == END ? new EndDragonFight(this) : null;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public EndDragonFight getDragonFight() {
        return dragonFight;
    }
}
