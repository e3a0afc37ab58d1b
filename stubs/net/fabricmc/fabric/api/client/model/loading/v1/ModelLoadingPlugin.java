// Stand-in for Fabric API's ModelLoadingPlugin (net.fabricmc.fabric.api.client.model.loading.v1): keeps the plugins; the host runs them to collect extra model ids.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.class_2960;

@FunctionalInterface
public interface ModelLoadingPlugin {
    List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

    static void register(ModelLoadingPlugin plugin) {
        PLUGINS.add(plugin);
    }

    /** For the host: runs every registered plugin and returns the model ids they added. */
    static Set<class_2960> collectModels() {
        Set<class_2960> ids = new LinkedHashSet<>();
        for (ModelLoadingPlugin plugin : PLUGINS) {
            plugin.onInitializeModelLoader(added -> Collections.addAll(ids, added));
        }
        return ids;
    }

    void onInitializeModelLoader(Context pluginContext);

    @FunctionalInterface
    interface Context {
        void addModels(class_2960... ids);
    }
}
