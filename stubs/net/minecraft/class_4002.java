// Stand-in for Minecraft 1.21.1's SpriteProvider (net.minecraft.class_4002), intermediary names; handed to particle factories, no sprites are read from it.
package net.minecraft;

public interface class_4002 {
}
