// Stand-in for FML's ModConfig: one config file of a mod (type, spec, file name, loaded data).
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import java.nio.file.Path;
import net.neoforged.fml.ModContainer;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    CommentedConfig configData;
    Path fullPath;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public IConfigSpec getSpec() { return spec; }

    public ModContainer getContainer() { return container; }

    public String getFileName() { return fileName; }

    public CommentedConfig getConfigData() { return configData; }

    public Path getFullPath() { return fullPath; }
}
