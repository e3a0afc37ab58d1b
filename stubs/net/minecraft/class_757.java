// Stand-in for Minecraft 1.21.1's GameRenderer (net.minecraft.class_757), intermediary names; owns the camera and names the shaders.
package net.minecraft;

public class class_757 {
    private static final class_5944 POSITION_COLOR = new class_5944("position_color");
    private static final class_5944 POSITION_TEX_COLOR = new class_5944("position_tex_color");
    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() { return camera; }

    public static class_5944 method_34540() { return POSITION_COLOR; }

    public static class_5944 method_34543() { return POSITION_TEX_COLOR; }
}
