// Stand-in for Minecraft 1.21.1's Mouse (net.minecraft.class_312), intermediary names; buttons and wheel go to the open screen at the
// cursor, else to the mouse key bindings (a press is handled at once,
// at the current crosshair target) and the hotbar.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_312 {
    private final class_310 client;
    /** The cursor, in scaled GUI coordinates. */
    private double x;
    private double y;

    public class_312(class_310 client) {
        this.client = client;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public void setCursor(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** onMouseButton: the open screen gets the click or release at the cursor; otherwise the button's bindings go down or up. */
    public void method_1601(long window, int button, int action, int mods) {
        if (window != client.method_22683().method_4490()) return;
        boolean pressed = action == GLFW.GLFW_PRESS;
        if (client.field_1755 != null) {
            if (pressed) client.field_1755.method_25402(x, y, button);
            else client.field_1755.method_25406(x, y, button);
            return;
        }
        class_304.setKeyPressed(class_3675.class_307.field_1672, button, pressed);
        if (pressed) {
            client.updateCrosshairTarget();
            client.method_1508();
        }
    }

    /** onMouseScroll: the open screen scrolls at the cursor; otherwise the wheel steps the hotbar slot (up = previous). */
    public void method_1598(long window, double horizontal, double vertical) {
        if (window != client.method_22683().method_4490()) return;
        if (client.field_1755 != null) {
            client.field_1755.method_25401(x, y, horizontal, vertical);
        } else if (client.field_1724 != null && vertical != 0.0) {
            class_1661 inventory = client.field_1724.method_31548();
            // Steps one slot per event whatever the amount; vanilla scales by the scroll
            // sensitivity option and carries fractions over.
            inventory.selectedSlot = Math.floorMod(inventory.selectedSlot - (int) Math.signum(vertical), class_1661.HOTBAR_SIZE);
        }
    }
}
