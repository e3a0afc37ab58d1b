// Stand-in for Minecraft 1.21.1's TickableSoundInstance (net.minecraft.class_1117), intermediary names; a sound that updates itself every tick.
package net.minecraft;

public interface class_1117 extends class_1113 {
    boolean method_4793();

    void method_16896();
}
