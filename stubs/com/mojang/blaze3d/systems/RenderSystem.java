// Stand-in for Mojang blaze3d's RenderSystem (com.mojang.blaze3d.systems.RenderSystem): no GL, the render state kept in fields.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.class_2960;
import net.minecraft.class_5944;

public final class RenderSystem {
    public static Supplier<class_5944> shader;
    public static final class_2960[] shaderTextures = new class_2960[12];
    public static final float[] shaderColor = {1f, 1f, 1f, 1f};
    public static boolean blend;
    public static boolean defaultBlendFunc;
    public static boolean depthTest;
    public static boolean depthMask = true;
    public static boolean cull = true;
    public static float lineWidth = 1f;

    private RenderSystem() {
    }

    public static void setShader(Supplier<class_5944> supplier) {
        shader = supplier;
    }

    public static void setShaderTexture(int unit, class_2960 texture) {
        shaderTextures[unit] = texture;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
        defaultBlendFunc = true;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void lineWidth(float width) {
        lineWidth = width;
    }
}
