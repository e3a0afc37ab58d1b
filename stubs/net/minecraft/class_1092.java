// Stand-in for Minecraft 1.21.1's BakedModelManager (net.minecraft.class_1092), intermediary names; one model per model id, made when first asked for.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1092 {
    private final Map<class_1091, class_1087> models = new HashMap<>();

    public class_1087 method_4742(class_1091 id) {
        // An unknown id gets a new model here, where Minecraft returns its missing model.
        return models.computeIfAbsent(id, k -> new class_1087.Named(k.toString()));
    }
}
