// Stand-in for the mod launcher's Mixin start: a -javaagent that applies the mixins of every mod on the module path.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.*;
import java.lang.instrument.*;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.ProtectionDomain;
import java.util.*;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    private static final List<String> FAILURES = Collections.synchronizedList(new ArrayList<>());
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static volatile IMixinTransformer transformer;

    private Launcher() {}

    public static List<String> failures() { return List.copyOf(FAILURES); }

    public static void audit() { MixinEnvironment.getCurrentEnvironment().audit(); }

    static void fail(String what) {
        FAILURES.add(what);
        System.err.println("[standin] failure: " + what);
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        System.setProperty("mixin.service", MixinService.class.getName());
        System.setProperty("mixin.bootstrapService", MixinService.Bootstrap.class.getName());
        MixinBootstrap.init();
        for (String config : mixinConfigs()) Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        if (MixinService.factory == null) throw new IllegalStateException("Mixin offered no transformer factory");
        transformer = MixinService.factory.createTransformer();
        MixinExtrasBootstrap.init();
        ClassLoader platform = ClassLoader.getPlatformClassLoader();
        inst.addTransformer(new ClassFileTransformer() {
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                // Classes from the bootstrap or platform loader, and redefined classes, skip Mixin
                // here; the mod launcher instead transforms what its own class loader defines.
                if (name == null || loader == null || loader == platform || redefined != null) return null;
                String dotted = name.replace('/', '.');
                MixinService.loaded.add(dotted);
                try {
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // A failed transform is only recorded and the class loads unchanged, whereas
                    // under the mod launcher the error fails loading that class.
                    fail(dotted + ": " + t);
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    static List<String> mixinConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        String modulePath = System.getProperty("jdk.module.path", "");
        for (String entry : modulePath.split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path p = Path.of(entry);
            if (Files.isDirectory(p) && !Files.exists(p.resolve(TOML))) {
                try (Stream<Path> jars = Files.list(p)) {
                    for (Path jar : jars.filter(j -> j.toString().endsWith(".jar")).sorted().toList()) readConfigs(jar, configs);
                }
            } else readConfigs(p, configs);
        }
        return configs;
    }

    private static void readConfigs(Path modFile, List<String> out) throws Exception {
        if (Files.isDirectory(modFile)) {
            try (Reader r = Files.newBufferedReader(modFile.resolve(TOML))) { addConfigs(r, out); }
        } else if (Files.isRegularFile(modFile)) {
            try (JarFile jar = new JarFile(modFile.toFile())) {
                var e = jar.getEntry(TOML);
                if (e != null) try (Reader r = new InputStreamReader(jar.getInputStream(e), StandardCharsets.UTF_8)) { addConfigs(r, out); }
            }
        }
    }

    private static void addConfigs(Reader toml, List<String> out) {
        List<Config> mixins = new TomlParser().parse(toml).get("mixins");
        if (mixins != null) for (Config m : mixins) if (m.get("config") != null) out.add(m.get("config"));
    }
}
