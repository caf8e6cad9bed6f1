// Stand-in for a mod launcher's Mixin service: classes and bytes from the system class loader, side CLIENT, logs to stderr.
package standin;

import java.io.*;
import java.net.URL;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.logging.*;
import org.spongepowered.asm.mixin.MixinEnvironment.*;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.ReEntranceLock;

public class MixinService implements IMixinService, IClassProvider, IClassBytecodeProvider, IClassTracker {
    static volatile IMixinTransformerFactory factory;
    static final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private static final boolean DEBUG = Boolean.getBoolean("mixin.debug") || Boolean.getBoolean("mixin.debug.verbose");
    private static final Map<String, ILogger> LOGGERS = new ConcurrentHashMap<>();
    private final ReEntranceLock lock = new ReEntranceLock(1);
    private final IContainerHandle primary = new ContainerHandleVirtual("standin");

    public String getName() { return "standin"; }
    public boolean isValid() { return true; }
    public void prepare() {}
    public Phase getInitialPhase() { return Phase.PREINIT; }
    public void offer(IMixinInternal internal) { if (internal instanceof IMixinTransformerFactory f) factory = f; }
    public void init() {}
    public void beginPhase() {}
    public void checkEnv(Object bootSource) {}
    public ReEntranceLock getReEntranceLock() { return lock; }
    public IClassProvider getClassProvider() { return this; }
    public IClassBytecodeProvider getBytecodeProvider() { return this; }
    public ITransformerProvider getTransformerProvider() { return null; }
    public IClassTracker getClassTracker() { return this; }
    public IMixinAuditTrail getAuditTrail() { return null; }
    public Collection<String> getPlatformAgents() { return List.of(); }
    public IContainerHandle getPrimaryContainer() { return primary; }
    public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
    public InputStream getResourceAsStream(String name) { return ClassLoader.getSystemResourceAsStream(name); }
    /**
     * Always CLIENT, even when ModLoader runs as DEDICATED_SERVER, so Mixin applies each config's
     * client list and never its server list; a launcher's own service reports the side that is
     * actually running.
     */
    public String getSideName() { return "CLIENT"; }
    public CompatibilityLevel getMinCompatibilityLevel() { return CompatibilityLevel.JAVA_8; }
    public CompatibilityLevel getMaxCompatibilityLevel() { return CompatibilityLevel.JAVA_22; }
    public ILogger getLogger(String name) { return LOGGERS.computeIfAbsent(name, Log::new); }

    public URL[] getClassPath() { return new URL[0]; }
    public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
    public Class<?> findClass(String name, boolean init) throws ClassNotFoundException {
        return Class.forName(name, init, ClassLoader.getSystemClassLoader());
    }
    public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return findClass(name, init); }

    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }
    public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException, IOException {
        URL url = ClassLoader.getSystemClassLoader().getResource(name.replace('.', '/') + ".class");
        if (url == null) throw new ClassNotFoundException(name);
        ClassNode node = new ClassNode();
        try (InputStream in = url.openStream()) { new ClassReader(in).accept(node, flags); }
        return node;
    }

    public void registerInvalidClass(String name) {}
    public boolean isClassLoaded(String name) { return loaded.contains(name.replace('/', '.')); }
    public String getClassRestrictions(String name) { return ""; }

    static final class Log extends LoggerAdapterAbstract {
        Log(String id) { super(id); }
        public String getType() { return "stderr"; }
        public void catching(Level level, Throwable t) { log(level, "Catching", t); }
        public void log(Level level, String message, Object... params) {
            FormattedMessage m = new FormattedMessage(message, params);
            log(level, m.getMessage(), m.hasThrowable() ? m.getThrowable() : null);
        }
        /**
         * Unlike Mixin's log4j adapter, which only logs, this one also hands ERROR and FATAL
         * entries to Launcher.fail so that Launcher.failures() reports them.
         */
        public void log(Level level, String message, Throwable t) {
            if (level == Level.ERROR || level == Level.FATAL) Launcher.fail(getId() + ": " + message + (t == null ? "" : " " + t));
            if (!DEBUG && (level == Level.DEBUG || level == Level.TRACE)) return;
            System.err.println("[" + getId() + "/" + level + "] " + message);
            if (t != null && (DEBUG || level != Level.INFO)) t.printStackTrace();
        }
        public <T extends Throwable> T throwing(T t) { log(Level.WARN, "Throwing", t); return t; }
    }

    public static final class Bootstrap implements IMixinServiceBootstrap {
        public String getName() { return "standin"; }
        public String getServiceClassName() { return MixinService.class.getName(); }
        public void bootstrap() {}
    }

    public static final class Properties implements IGlobalPropertyService {
        private record Key(String name) implements IPropertyKey {}
        private final Map<String, Object> map = new HashMap<>();
        public IPropertyKey resolveKey(String name) { return new Key(name); }
        @SuppressWarnings("unchecked")
        public synchronized <T> T getProperty(IPropertyKey key) { return (T) map.get(((Key) key).name); }
        public synchronized void setProperty(IPropertyKey key, Object value) { map.put(((Key) key).name, value); }
        @SuppressWarnings("unchecked")
        public synchronized <T> T getProperty(IPropertyKey key, T def) {
            String k = ((Key) key).name;
            return map.containsKey(k) ? (T) map.get(k) : def;
        }
        public String getPropertyString(IPropertyKey key, String def) {
            Object v = getProperty(key, (Object) def);
            return v == null ? null : v.toString();
        }
    }
}
