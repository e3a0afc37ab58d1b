// Stand-in for Minecraft 1.21.1's RenderTickCounter (net.minecraft.class_9779), intermediary names.
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean ignoreFreeze);
}
