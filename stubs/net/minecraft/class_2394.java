// Stand-in for Minecraft 1.21.1's ParticleEffect (net.minecraft.class_2394), intermediary names.
package net.minecraft;

public interface class_2394 {
    /** getType */
    class_2396<?> method_10295();
}
