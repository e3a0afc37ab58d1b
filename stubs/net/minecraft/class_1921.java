// Stand-in for Minecraft 1.21.1's RenderLayer (net.minecraft.class_1921), intermediary names; the code only passes a layer along.
package net.minecraft;

public abstract class class_1921 {
}
