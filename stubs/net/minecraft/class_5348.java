// Stand-in for Minecraft 1.21.1's StringVisitable (net.minecraft.class_5348), intermediary names; text that has a plain string.
package net.minecraft;

public interface class_5348 {
    String getString();
}
