// Stand-in for Minecraft 1.21.1's MinecraftServer: levels, players, recipes, commands and the tick loop of the stand-in server.
package net.minecraft.server;

import com.mojang.datafixers.DataFixer;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import net.minecraft.commands.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.*;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.*;

public class MinecraftServer implements CommandSource {
    private final Path worldDir;
    private final RegistryAccess.Frozen registries;
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final GameRules gameRules = new GameRules();
    private final DataFixer fixerUpper = new DataFixer() {};
    private final Commands commands = new Commands();
    private RecipeManager recipeManager = new RecipeManager();
    public final Map<ResourceLocation, LootTable> lootTables = new LinkedHashMap<>();
    private int tickCount;
    private volatile boolean running = true;

    /**
     * Only the overworld and the End are created and filled from saved blocks here, unlike
     * Minecraft, which also creates the Nether.
     */
    public MinecraftServer(Path worldDir, RegistryAccess.Frozen registries, boolean dedicated) {
        this.worldDir = worldDir;
        this.registries = registries;
        this.dedicated = dedicated;
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.END)) {
            ServerLevel level = new ServerLevel(this, key);
            levels.put(key, level);
            loadBlocks(level);
        }
    }

    public RegistryAccess.Frozen registryAccess() {
        return registries;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public void setRecipeManager(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    public DataFixer getFixerUpper() {
        return fixerUpper;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * waitForShutdown is ignored in this stub, which only clears the running flag; Minecraft can
     * also wait for the server thread to finish.
     */
    public void halt(boolean waitForShutdown) {
        running = false;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(this, Vec3.atLowerCornerOf(level.getSharedSpawnPos()), level, 4, "Server",
                Component.literal("Server"), this, null);
    }

    /**
     * Prints to standard output in this stub, where Minecraft writes the message to its log.
     */
    @Override
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    /**
     * The three flags are ignored and true is always returned in this stub; each level's blocks go
     * to one compressed blocks.dat list instead of Minecraft's region files.
     */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        playerList.saveAll();
        for (ServerLevel level : levels.values()) saveBlocks(level);
        return true;
    }

    private Path blocksFile(ServerLevel level) {
        ResourceLocation id = level.dimension().location();
        return worldDir.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("blocks.dat");
    }

    private void saveBlocks(ServerLevel level) {
        ListTag list = new ListTag();
        level.blocks().forEach((pos, state) -> {
            CompoundTag e = new CompoundTag();
            e.putInt("x", pos.getX());
            e.putInt("y", pos.getY());
            e.putInt("z", pos.getZ());
            e.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
            CompoundTag props = new CompoundTag();
            state.getValues().forEach((p, v) -> props.putString(p.getName(), name(p, v)));
            e.put("Properties", props);
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) e.put("BlockEntity", be.saveWithFullMetadata(registries));
            list.add(e);
        });
        CompoundTag root = new CompoundTag();
        root.put("Blocks", list);
        try {
            Path file = blocksFile(level);
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) {
        return p.getName((T) v);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadBlocks(ServerLevel level) {
        Path file = blocksFile(level);
        if (!Files.isRegularFile(file)) return;
        try {
            ListTag list = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getList("Blocks", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag e = list.getCompound(i);
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(e.getString("Name")));
                if (block == null) continue;
                BlockState state = block.defaultBlockState();
                CompoundTag props = e.getCompound("Properties");
                for (Property p : block.getStateDefinition().getProperties()) {
                    if (props.contains(p.getName())) {
                        var v = p.getValue(props.getString(p.getName()));
                        if (v.isPresent()) state = state.setValue(p, (Comparable) v.get());
                    }
                }
                BlockPos pos = new BlockPos(e.getInt("x"), e.getInt("y"), e.getInt("z"));
                level.blocks().put(pos, state);
                if (e.contains("BlockEntity")) {
                    BlockEntity be = BlockEntity.loadStatic(pos, state, e.getCompound("BlockEntity"), registries);
                    if (be != null) level.setBlockEntity(be);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
