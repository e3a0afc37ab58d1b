// Stand-in for Minecraft 1.21.1's GameOptions (net.minecraft.class_315), intermediary names; the vanilla movement, inventory, attack and use key bindings.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Only these nine key bindings, with the vanilla defaults, exist here; the real GameOptions holds
 * every binding and setting and loads them from the options file.
 */
public class class_315 {
    private static final class_3675.class_307 KEY = class_3675.class_307.field_1668;
    public final class_304 field_1894 = new class_304("key.forward", KEY, GLFW.GLFW_KEY_W, "key.categories.movement");
    public final class_304 field_1913 = new class_304("key.left", KEY, GLFW.GLFW_KEY_A, "key.categories.movement");
    public final class_304 field_1881 = new class_304("key.back", KEY, GLFW.GLFW_KEY_S, "key.categories.movement");
    public final class_304 field_1849 = new class_304("key.right", KEY, GLFW.GLFW_KEY_D, "key.categories.movement");
    public final class_304 field_1903 = new class_304("key.jump", KEY, GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    public final class_304 field_1832 = new class_304("key.sneak", KEY, GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final class_304 field_1822 = new class_304("key.inventory", KEY, GLFW.GLFW_KEY_E, "key.categories.inventory");
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672,
            GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672,
            GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
}
