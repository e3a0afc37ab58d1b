// Stand-in for Minecraft 1.21.1's ValueFirstEncoder (net.minecraft.class_9143), intermediary names.
package net.minecraft;

@FunctionalInterface
public interface class_9143<O, T> {
    void encode(T value, O buf);
}
