// Stand-in for FML's ModList: the discovered mods, null until the loader installs it.
package net.neoforged.fml;

import java.util.*;
import net.neoforged.neoforgespi.language.*;

public class ModList {
    private static volatile ModList instance;

    private final List<IModFileInfo> files;
    private final List<IModInfo> mods;
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    public ModList(List<? extends IModFileInfo> files) {
        this.files = List.copyOf(files);
        this.mods = this.files.stream().flatMap(f -> f.getMods().stream()).toList();
    }

    public static ModList get() { return instance; }

    public static void setInstance(ModList list) { instance = list; }

    public List<IModInfo> getMods() { return mods; }

    public List<IModFileInfo> getModFiles() { return files; }

    public boolean isLoaded(String modId) { return mods.stream().anyMatch(m -> m.getModId().equals(modId)); }

    public void addContainer(ModContainer container) { containers.put(container.getModId(), container); }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }
}
