// Stand-in for Minecraft 1.21.1's Level: an in-memory world of block states, block entities and entities.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public abstract class Level implements BlockGetter {
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = ResourceKey.codec(Registries.DIMENSION);
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    protected final GameRules gameRules = new GameRules();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final List<LevelEvent> levelEvents = new ArrayList<>();
    protected long gameTime;

    public record LevelEvent(int type, BlockPos pos, int data) {}

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public abstract RecipeManager getRecipeManager();

    public MinecraftServer getServer() {
        return null;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public int getMinBuildHeight() {
        return dimension == OVERWORLD ? -64 : 0;
    }

    public int getMaxBuildHeight() {
        return dimension == OVERWORLD ? 320 : 256;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight() && Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isInWorldBounds(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        boolean sameBlock = old.is(state.getBlock());
        if (!isClientSide) old.onRemove(this, pos, state, false);
        BlockEntity be = blockEntities.get(pos);
        if (be != null && !sameBlock) removeBlockEntity(pos);
        else if (be != null) be.setBlockState(state);
        if (state.getBlock() instanceof EntityBlock eb && !blockEntities.containsKey(pos)) {
            BlockEntity created = eb.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos().immutable(), be);
        if (old != null && old != be) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public Map<BlockPos, BlockState> blocks() {
        return blocks;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return new BlockPos(pos.getX(), y + 1, pos.getZ());
        }
        return new BlockPos(pos.getX(), getMinBuildHeight(), pos.getZ());
    }

    public void levelEvent(int type, BlockPos pos, int data) {
        levelEvents.add(new LevelEvent(type, pos.immutable(), data));
    }

    public List<LevelEvent> levelEvents() {
        return levelEvents;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public void tick() {
        gameTime++;
        tickBlockEntities();
        tickEntities();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.isRemoved() || !(be.getBlockState().getBlock() instanceof EntityBlock eb)) continue;
            BlockEntityTicker ticker = eb.getTicker(this, be.getBlockState(), be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
        }
    }

    public void tickEntities() {
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved()) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)) instanceof ICancellableEvent c && c.isCanceled()) continue;
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        entities.removeIf(Entity::isRemoved);
    }
}
