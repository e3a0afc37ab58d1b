// Stand-in for Minecraft 1.21.1's Registry (net.minecraft.class_2378), intermediary names; ids <-> values with raw ids.
package net.minecraft;

import java.util.Optional;
import java.util.Set;

public interface class_2378<T> extends class_2359<T> {
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.add(id, value);
        return value;
    }

    /** registerReference: registers and hands back the entry. */
    static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T value) {
        return registry.add(id, value);
    }

    /** Stand-in: the single write path every registration goes through; replaces an entry with the same id. */
    class_6880.class_6883<T> add(class_2960 id, T value);

    T method_10223(class_2960 id);

    class_2960 method_10221(T value);

    Set<class_2960> method_10235();

    Optional<T> method_17966(class_2960 id);

    /** getEntry(value): the registered entry of a value, wrapped as a direct entry when unregistered. */
    class_6880<T> method_47983(T value);
}
