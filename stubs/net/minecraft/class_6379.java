// Stand-in for Minecraft 1.21.1's Selectable (net.minecraft.class_6379), intermediary names; a marker for children a screen can focus.
package net.minecraft;

public interface class_6379 {
}
