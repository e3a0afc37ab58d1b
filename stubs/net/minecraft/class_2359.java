// Stand-in for Minecraft 1.21.1's IndexedIterable (net.minecraft.class_2359), intermediary names.
package net.minecraft;

public interface class_2359<T> extends Iterable<T> {
    /** getRawId: -1 when absent. */
    int method_10206(T value);

    /** get(rawId) */
    T method_10200(int rawId);
}
