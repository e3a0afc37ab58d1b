// Stand-in for Architectury's KeyMappingRegistry (dev.architectury.registry.client.keymappings.KeyMappingRegistry): keeps the registered key bindings.
package dev.architectury.registry.client.keymappings;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;

public final class KeyMappingRegistry {
    public static final List<class_304> MAPPINGS = new ArrayList<>();

    private KeyMappingRegistry() {
    }

    public static void register(class_304 mapping) {
        MAPPINGS.add(mapping);
    }
}
