// Stand-in for Minecraft 1.21.1's Element (net.minecraft.class_364), intermediary names; GUI input hooks an element may handle.
package net.minecraft;

/**
 * Input hooks whose defaults decline every event and report the cursor as outside.
 */
public interface class_364 {
    default boolean method_25402(double mouseX, double mouseY, int button) { return false; }

    default boolean method_25406(double mouseX, double mouseY, int button) { return false; }

    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }

    default boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }

    default boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }

    default boolean method_25400(char chr, int modifiers) { return false; }

    /** isMouseOver */
    default boolean method_25405(double mouseX, double mouseY) { return false; }

    default void method_25365(boolean focused) { }
}
