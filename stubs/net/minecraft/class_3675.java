// Stand-in for Minecraft 1.21.1's InputUtil (net.minecraft.class_3675), intermediary names; which physical keys are held down.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_3675 {
    private static final Set<Integer> held = new HashSet<>();

    public static void setKeyDown(int keyCode, boolean down) {
        if (down) held.add(keyCode);
        else held.remove(keyCode);
    }

    public static boolean method_15987(long window, int keyCode) {
        // Ignores window; Minecraft queries GLFW.
        return held.contains(keyCode);
    }

    public enum class_307 {
        field_1668, // KEYSYM
        field_1671, // SCANCODE
        field_1672  // MOUSE
    }
}
