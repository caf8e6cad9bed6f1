// Stand-in for FML's ConfigTracker: loads, creates, corrects and reloads the mods' TOML config files.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.*;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.config.ModConfigEvent;
import org.slf4j.*;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);
    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();
    private final Map<ModConfig, FileTime> stamps = new HashMap<>();

    public void trackConfig(ModConfig config) {
        if (configs.stream().anyMatch(c -> c.getFileName().equals(config.getFileName())))
            throw new IllegalStateException("Config file " + config.getFileName() + " is already registered");
        configs.add(config);
    }

    public List<ModConfig> configs() { return List.copyOf(configs); }

    public synchronized void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : configs) if (config.getType() == type) load(config, configDir.resolve(config.getFileName()));
    }

    private void load(ModConfig config, Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().sync().build();
            if (Files.exists(file)) {
                try {
                    data.load();
                } catch (ParsingException e) {
                    Path backup = file.resolveSibling(file.getFileName() + ".bak");
                    LOGGER.warn("Config file {} could not be parsed ({}); moved to {} and recreated", file, e.getMessage(), backup);
                    Files.move(file, backup, StandardCopyOption.REPLACE_EXISTING);
                    data.clear();
                    data.clearComments();
                }
            }
            correct(config, data);
            config.configData = data;
            config.fullPath = file;
            stamps.put(config, Files.getLastModifiedTime(file));
            config.getSpec().acceptConfig(data);
            post(config, new ModConfigEvent.Loading(config));
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to load config " + file, e);
        }
    }

    private void correct(ModConfig config, CommentedFileConfig data) {
        if (config.getSpec().isCorrect(data)) return;
        int fixed = config.getSpec().correct(data);
        if (Files.exists(data.getNioPath())) LOGGER.warn("Config file {}: corrected {} value(s)", data.getNioPath(), fixed);
        data.save();
    }

    /**
     * Reloads only when called, by comparing modification times, whereas FML watches the files and
     * reloads changed ones on its own.
     */
    public synchronized void reloadIfChanged() {
        for (ModConfig config : configs) {
            if (!(config.configData instanceof CommentedFileConfig data)) continue;
            Path file = config.fullPath;
            try {
                if (!Files.exists(file)) continue;
                FileTime now = Files.getLastModifiedTime(file);
                if (now.equals(stamps.get(config))) continue;
                try {
                    data.load();
                } catch (ParsingException e) {
                    LOGGER.warn("Config file {} could not be parsed on reload: {}", file, e.getMessage());
                    stamps.put(config, now);
                    continue;
                }
                correct(config, data);
                stamps.put(config, Files.getLastModifiedTime(file));
                config.getSpec().acceptConfig(data);
                post(config, new ModConfigEvent.Reloading(config));
            } catch (IOException e) {
                LOGGER.warn("Config file {} could not be checked for changes", file, e);
            }
        }
    }

    public synchronized void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs) {
            if (config.getType() != type || config.configData == null) continue;
            if (config.configData instanceof CommentedFileConfig data) data.close();
            config.configData = null;
            stamps.remove(config);
            config.getSpec().acceptConfig(null);
        }
    }

    private static void post(ModConfig config, ModConfigEvent event) {
        IEventBus bus = config.getContainer().getEventBus();
        if (bus != null) bus.post(event);
    }
}
