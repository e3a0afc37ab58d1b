// Stand-in for Fabric Loader's loader instance (net.fabricmc.loader.impl.FabricLoaderImpl): the host fills the ids of the loaded mods.
package net.fabricmc.loader.impl;

import java.util.LinkedHashSet;
import java.util.Set;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    public final Set<String> loadedMods = new LinkedHashSet<>();

    private FabricLoaderImpl() {
    }

    @Override
    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }
}
