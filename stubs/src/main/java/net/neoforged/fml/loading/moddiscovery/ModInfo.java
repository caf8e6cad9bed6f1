// Stand-in for FML's ModInfo: one [[mods]] entry with its [[dependencies]]; adds itself to its file.
package net.neoforged.fml.loading.moddiscovery;

import java.util.List;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModInfo implements IModInfo {
    public record Dependency(String modId, DependencyType type) implements ModVersion {
        @Override public String getModId() { return modId; }

        @Override public DependencyType getType() { return type; }
    }

    private final ModFileInfo owner;
    private final String modId, displayName, version;
    private final List<Dependency> dependencies;

    public ModInfo(ModFileInfo owner, String modId, String displayName, String version, List<Dependency> dependencies) {
        this.owner = owner;
        this.modId = modId;
        this.displayName = displayName;
        this.version = version;
        this.dependencies = List.copyOf(dependencies);
        owner.mods.add(this);
    }

    @Override public String getModId() { return modId; }

    @Override public List<Dependency> getDependencies() { return dependencies; }

    @Override public ModFileInfo getOwningFile() { return owner; }
}
