// Stand-in for NeoForge's mod loading: finds the mods on the module path by their neoforge.mods.toml, builds each mod bus,
// constructs each @Mod class and fires the mod-bus events in NeoForge's order.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonParser;
import java.io.*;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.*;
import net.minecraft.locale.Language;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.*;
import net.neoforged.fml.*;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.*;
import net.neoforged.fml.event.lifecycle.*;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.moddiscovery.*;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;

public final class ModLoader {
    private static final String TOML = "META-INF/neoforge.mods.toml";

    public record LoadedMod(ModInfo info, Module module, Path root, IEventBus bus, ModContainer container) {}

    private static final List<LoadedMod> MODS = new ArrayList<>();
    private static Path gameDir;

    private ModLoader() {}

    public static List<LoadedMod> mods() {
        return List.copyOf(MODS);
    }

    public static Path gameDir() {
        return gameDir;
    }

    public static synchronized List<LoadedMod> load(Dist dist, Path dir) {
        if (!MODS.isEmpty()) return mods();
        gameDir = dir;
        FMLEnvironment.dist = dist;
        Bootstrap.bootStrap();
        List<ModFileInfo> files = new ArrayList<>();
        List<Module> modules = new ArrayList<>();
        // Mods are ordered by module name alone, not by declared dependencies as in NeoForge;
        // every later loop and event follows this order.
        for (Module module : ModuleLayer.boot().modules().stream().sorted(Comparator.comparing(Module::getName)).toList()) {
            Config toml = readToml(module);
            if (toml == null) continue;
            Path root = root(module);
            ModFileInfo file = new ModFileInfo(new ModFile(root, module.getName()));
            for (Config mod : toml.<List<Config>>getOrElse("mods", List.of())) {
                String id = mod.get("modId");
                List<ModInfo.Dependency> deps = new ArrayList<>();
                // Dependencies are only recorded: a missing required mod or a present incompatible
                // one does not stop loading, as it does in NeoForge.
                for (Config dep : toml.<List<Config>>getOrElse(List.of("dependencies", id), List.of())) {
                    String type = dep.getOrElse("type", dep.getOrElse("mandatory", true) ? "required" : "optional");
                    deps.add(new ModInfo.Dependency(dep.get("modId"), IModInfo.DependencyType.valueOf(type.toUpperCase(Locale.ROOT))));
                }
                new ModInfo(file, id, mod.getOrElse("displayName", id), String.valueOf(mod.getOrElse("version", "1")), deps);
            }
            files.add(file);
            modules.add(module);
        }
        ModList list = new ModList(files);
        ModList.setInstance(list);
        for (int i = 0; i < files.size(); i++) {
            for (IModInfo info : files.get(i).getMods()) {
                IEventBus bus = BusBuilder.builder().build();
                ModContainer container = new ModContainer(info) {
                    @Override public IEventBus getEventBus() { return bus; }
                };
                list.addContainer(container);
                MODS.add(new LoadedMod((ModInfo) info, modules.get(i), files.get(i).getFile().getFilePath(), bus, container));
            }
        }
        for (LoadedMod mod : MODS) construct(mod, dist);
        for (Registry<?> registry : registrationOrder()) post(() -> new RegisterEvent(registry.key(), registry));
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, dir.resolve("config"));
        setup(new FMLCommonSetupEvent());
        post(RegisterCapabilitiesEvent::new);
        post(RegisterPayloadHandlersEvent::new);
        if (dist.isClient()) {
            setup(new FMLClientSetupEvent());
            post(RegisterMenuScreensEvent::new);
            post(RegisterClientExtensionsEvent::new);
            post(ModelEvent.RegisterAdditional::new);
        }
        setup(new FMLLoadCompleteEvent());
        Language.inject(languages());
        return mods();
    }

    private static Config readToml(Module module) {
        try (InputStream in = module.getResourceAsStream(TOML)) {
            return in == null ? null : new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path root(Module module) {
        URI uri = ModuleLayer.boot().configuration().findModule(module.getName())
                .flatMap(m -> m.reference().location()).orElseThrow();
        return Path.of(uri);
    }

    public static void walk(Path root, java.util.function.Consumer<Path> action) {
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> paths = Files.walk(root)) { paths.filter(Files::isRegularFile).forEach(action); }
            } else {
                try (FileSystem fs = FileSystems.newFileSystem(root)) {
                    try (Stream<Path> paths = Files.walk(fs.getPath("/"))) { paths.filter(Files::isRegularFile).forEach(action); }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void construct(LoadedMod mod, Dist dist) {
        List<String> classes = new ArrayList<>();
        walk(mod.root(), p -> {
            String name = p.toString().replaceFirst("^/", "");
            if (!name.endsWith(".class") || name.endsWith("module-info.class")) return;
            try {
                if (new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;"))
                    classes.add(name.substring(0, name.length() - 6).replace('/', '.'));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        for (String name : classes) {
            Class<?> cls = Class.forName(mod.module(), name);
            Mod annotation = cls == null ? null : cls.getAnnotation(Mod.class);
            // The annotation's dist is not checked, so a client-only @Mod class is also
            // constructed on a dedicated server, unlike in NeoForge.
            if (annotation == null || !annotation.value().equals(mod.info().getModId())) continue;
            try {
                Constructor<?> ctor = cls.getConstructors()[0];
                Object[] args = new Object[ctor.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = ctor.getParameterTypes()[i];
                    // Parameters of any other type get null, and only the first public constructor
                    // is used; NeoForge rejects a mod constructor with an unsupported parameter
                    // type.
                    args[i] = type == IEventBus.class ? mod.bus() : type == ModContainer.class ? mod.container()
                            : type == Dist.class ? dist : null;
                }
                ctor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + mod.info().getModId(), e);
            }
        }
    }

    private static List<Registry<?>> registrationOrder() {
        List<Registry<?>> order = new ArrayList<>(List.of(BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM));
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) if (!order.contains(registry)) order.add(registry);
        return order;
    }

    private static void post(Supplier<? extends Event> event) {
        for (LoadedMod mod : MODS) mod.bus().post(event.get());
    }

    /**
     * Each bus gets the event in turn on this thread, where NeoForge runs these events for mods in
     * parallel; enqueued work runs after all buses.
     */
    private static void setup(ParallelDispatchEvent event) {
        for (LoadedMod mod : MODS) mod.bus().post(event);
        event.runEnqueuedWork();
    }

    private static Map<String, String> languages() {
        Map<String, String> entries = new HashMap<>();
        for (LoadedMod mod : MODS) {
            // Only each mod's own en_us.json is read, while the game builds its language table
            // from every resource pack.
            try (InputStream in = mod.module().getResourceAsStream("assets/" + mod.info().getModId() + "/lang/en_us.json")) {
                if (in == null) continue;
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return entries;
    }
}
