// Stand-in for Minecraft 1.21.1's EntityPose (net.minecraft.class_4050), intermediary names; the poses the stand-ins use.
package net.minecraft;

public enum class_4050 {
    STANDING,
    CROUCHING,
    DYING
}
