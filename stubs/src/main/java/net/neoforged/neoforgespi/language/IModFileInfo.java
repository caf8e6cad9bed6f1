// Stand-in for NeoForge SPI's IModFileInfo: the metadata of one mod jar.
package net.neoforged.neoforgespi.language;

import java.util.List;
import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();

    List<IModInfo> getMods();
}
