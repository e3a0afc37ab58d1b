// Stand-in for Minecraft 1.21.1's SoundInstance (net.minecraft.class_1113), intermediary names; anything the sound manager can play.
package net.minecraft;

public interface class_1113 {
}
