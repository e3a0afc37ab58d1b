// Stand-in for Minecraft 1.21.1's DefaultedRegistry (net.minecraft.class_7922), intermediary names.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
