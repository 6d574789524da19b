// Stand-in of the host (NeoForge): only what LagShield and its host call; not the real code.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One loaded mod, as the loader hands it to the mod's constructor. */
public class ModContainer {

    private final String modId;
    private final Map<String, ModConfig> configs = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.put(fileName, new ModConfig(type, spec));
    }

    /** The config registered under this file name, or null. */
    public ModConfig getConfig(String fileName) {
        return configs.get(fileName);
    }
}
