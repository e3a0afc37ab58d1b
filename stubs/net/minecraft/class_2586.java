// Stand-in for Minecraft 1.21.1's BlockEntity (net.minecraft.class_2586), intermediary names; the data a block keeps at a position
// (a plain one, which the world makes for each block that has one in the game).
package net.minecraft;

public class class_2586 {
}
