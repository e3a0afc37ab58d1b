// Stand-in for Minecraft 1.21.1's Window (net.minecraft.class_1041), intermediary names; a fixed framebuffer size and GUI scale.
package net.minecraft;

public final class class_1041 {
    private final long handle = 1L;
    private int framebufferWidth = 1280;
    private int framebufferHeight = 720;
    private double scaleFactor = 2.0;

    public long method_4490() { return handle; }

    public int method_4486() { return (int) Math.ceil(framebufferWidth / scaleFactor); }

    public int method_4502() { return (int) Math.ceil(framebufferHeight / scaleFactor); }
}
