// Stand-in for Minecraft 1.21.1's DynamicRegistryManager (net.minecraft.class_5455), intermediary names; looks registries up by key.
package net.minecraft;

import java.util.Optional;

public interface class_5455 {
    /** Stand-in: the manager over every registry of class_7923 (static and world-generation ones alike). */
    class_5455 STANDIN = new class_5455() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key) {
            return Optional.ofNullable((class_2378<E>) class_7923.lookup(key));
        }
    };

    <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key);
}
