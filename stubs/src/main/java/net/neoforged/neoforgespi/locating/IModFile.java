// Stand-in for NeoForge SPI's IModFile: one mod jar found by the loader.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path getFilePath();
}
