// Stand-in for NeoForge SPI's IModInfo: one mod's metadata with its declared dependencies.
package net.neoforged.neoforgespi.language;

import java.util.List;

public interface IModInfo {
    String getModId();

    List<? extends ModVersion> getDependencies();

    IModFileInfo getOwningFile();

    enum DependencyType { REQUIRED, OPTIONAL, INCOMPATIBLE, DISCOURAGED }

    interface ModVersion {
        String getModId();

        DependencyType getType();
    }
}
