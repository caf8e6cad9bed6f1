// Stand-in for FML's ModContainer: a loaded mod with its bus; registers the mod's config files.
package net.neoforged.fml;

import java.util.Locale;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.*;
import net.neoforged.neoforgespi.language.IModInfo;

public abstract class ModContainer {
    protected final IModInfo modInfo;

    protected ModContainer(IModInfo modInfo) { this.modInfo = modInfo; }

    public String getModId() { return modInfo.getModId(); }

    public abstract IEventBus getEventBus();

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, this, fileName));
    }
}
