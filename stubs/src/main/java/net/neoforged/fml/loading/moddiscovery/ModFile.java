// Stand-in for FML's ModFile: a mod jar, whose secure-jar name is the JPMS module name of its classes.
package net.neoforged.fml.loading.moddiscovery;

import java.nio.file.Path;
import net.neoforged.neoforgespi.locating.IModFile;

public class ModFile implements IModFile {
    public record JarName(String name) {}

    private final Path filePath;
    private final JarName jar;
    ModFileInfo info;

    public ModFile(Path filePath, String moduleName) {
        this.filePath = filePath;
        this.jar = new JarName(moduleName);
    }

    public JarName getSecureJar() { return jar; }

    @Override public Path getFilePath() { return filePath; }
}
