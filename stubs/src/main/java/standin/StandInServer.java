// Stand-in for the game's server start: loads the data (tags, recipes) of every mod, the stand-in and the world's
// data packs, registers the commands, posts the lifecycle events and runs the 20-ticks-a-second loop.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.slf4j.Logger;

public class StandInServer extends MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path worldDir;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private boolean stopped;

    protected StandInServer(Path worldDir, boolean dedicated) {
        super(worldDir, RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY), dedicated);
        this.worldDir = worldDir;
    }

    public static StandInServer start(Path worldDir, boolean dedicated) {
        StandInServer server = new StandInServer(worldDir, dedicated);
        server.loadData();
        var dispatcher = server.getCommands().getDispatcher();
        dispatcher.register(Commands.literal("stop").requires(s -> s.hasPermission(4)).executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal("Stopping the server"), true);
            server.halt(false);
            return 1;
        }));
        dispatcher.register(Commands.literal("reload").requires(s -> s.hasPermission(2)).executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
            server.reloadResources();
            return 1;
        }));
        net.neoforged.neoforge.server.ServerLifecycleHooks.setCurrentServer(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    public void reloadResources() {
        loadData();
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(getPlayerList(), null));
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runCommand(String command) {
        getCommands().performPrefixedCommand(createCommandSourceStack(), command);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (!isRunning()) return;
        tickServer();
        if (getTickCount() % 20 == 0) ConfigTracker.INSTANCE.reloadIfChanged();
    }

    public void runLoop() {
        long next = System.nanoTime();
        while (isRunning()) {
            tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        stopServer();
    }

    public void stopServer() {
        if (stopped) return;
        stopped = true;
        halt(false);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        saveEverything(false, true, true);
        getPlayerList().removeAll();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        net.neoforged.neoforge.server.ServerLifecycleHooks.setCurrentServer(null);
    }

    private List<Path> dataRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            roots.add(Path.of(MinecraftServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (ModLoader.LoadedMod mod : ModLoader.mods()) if (!roots.contains(mod.root())) roots.add(mod.root());
        Path packs = worldDir.resolve("datapacks");
        if (Files.isDirectory(packs)) {
            try (Stream<Path> list = Files.list(packs)) {
                // Only folders in the world's datapacks directory are read, every one of them, in
                // name order; vanilla also reads zip packs and loads only the packs enabled for
                // the world.
                list.filter(Files::isDirectory).sorted().forEach(roots::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return roots;
    }

    private void loadData() {
        Map<Registry<?>, Map<ResourceLocation, List<String>>> tags = new LinkedHashMap<>();
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        lootTables.clear();
        for (Path root : dataRoots()) {
            ModLoader.walk(root, file -> {
                String[] parts = (Files.isDirectory(root) ? root.relativize(file) : file).toString().replaceFirst("^/", "").split("/", 4);
                String name = file.toString();
                if (parts.length < 4 || !parts[0].equals("data") || !name.endsWith(".json")) return;
                String path = parts[3].substring(0, parts[3].length() - 5);
                JsonElement json;
                try {
                    json = JsonParser.parseString(Files.readString(file));
                } catch (IOException | RuntimeException e) {
                    LOGGER.warn("Skipping data file {}: {}", name, e.toString());
                    return;
                }
                if (parts[2].equals("recipe")) {
                    RecipeManager.fromJson(ResourceLocation.fromNamespaceAndPath(parts[1], path), json.getAsJsonObject(), registryAccess())
                            .ifPresent(recipes::add);
                } else if (parts[2].equals("loot_table")) {
                    lootTables.put(ResourceLocation.fromNamespaceAndPath(parts[1], path), new LootTable(json.getAsJsonObject()));
                } else if (parts[2].equals("tags") && path.contains("/")) {
                    String registry = path.substring(0, path.indexOf('/'));
                    // The registry is always looked up in the minecraft namespace by the first
                    // folder under tags, and a folder that names no such registry drops the tag;
                    // vanilla keeps the tags of registries from other namespaces under an extra
                    // folder named for that namespace.
                    Registry<?> target = BuiltInRegistries.REGISTRY.get(ResourceLocation.withDefaultNamespace(registry));
                    if (target == null) return;
                    List<String> values = tags.computeIfAbsent(target, r -> new LinkedHashMap<>())
                            .computeIfAbsent(ResourceLocation.fromNamespaceAndPath(parts[1], path.substring(registry.length() + 1)), t -> new ArrayList<>());
                    JsonObject object = json.getAsJsonObject();
                    if (object.has("replace") && object.get("replace").getAsBoolean()) values.clear();
                    for (JsonElement value : object.getAsJsonArray("values"))
                        values.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                }
            });
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) bind(registry, tags.getOrDefault(registry, Map.of()));
        RecipeManager manager = new RecipeManager();
        manager.replaceRecipes(recipes);
        setRecipeManager(manager);
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(registryAccess(), false));
    }

    private static <T> void bind(Registry<T> registry, Map<ResourceLocation, List<String>> raw) {
        if (!(registry instanceof MappedRegistry<T> mapped)) return;
        Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
        for (ResourceLocation id : raw.keySet()) bound.put(TagKey.create(registry.key(), id), resolve(registry, raw, id, new HashSet<>()));
        mapped.bindTags(bound);
    }

    private static <T> List<Holder<T>> resolve(Registry<T> registry, Map<ResourceLocation, List<String>> raw, ResourceLocation id, Set<ResourceLocation> seen) {
        List<Holder<T>> out = new ArrayList<>();
        if (!seen.add(id)) return out;
        for (String value : raw.getOrDefault(id, List.of())) {
            if (value.startsWith("#")) {
                for (Holder<T> h : resolve(registry, raw, ResourceLocation.parse(value.substring(1)), seen)) if (!out.contains(h)) out.add(h);
            } else {
                // An id the registry does not hold is left out without a message, and a tag that
                // refers back to itself stops at the seen set; vanilla instead fails to load a tag
                // whose required entries are missing and reports such cycles as errors.
                registry.getHolder(ResourceKey.create(registry.key(), ResourceLocation.parse(value))).ifPresent(h -> {
                    if (!out.contains(h)) out.add(h);
                });
            }
        }
        return out;
    }
}
