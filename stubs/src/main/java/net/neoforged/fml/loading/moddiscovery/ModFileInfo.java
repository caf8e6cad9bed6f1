// Stand-in for FML's ModFileInfo: the mods declared by one jar's neoforge.mods.toml.
package net.neoforged.fml.loading.moddiscovery;

import java.util.*;
import net.neoforged.neoforgespi.language.*;

public class ModFileInfo implements IModFileInfo {
    private final ModFile file;
    final List<IModInfo> mods = new ArrayList<>();

    public ModFileInfo(ModFile file) {
        this.file = file;
        file.info = this;
    }

    @Override public ModFile getFile() { return file; }

    @Override public List<IModInfo> getMods() { return Collections.unmodifiableList(mods); }
}
