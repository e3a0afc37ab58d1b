// Stand-in for Mojang blaze3d's RenderSystem (com.mojang.blaze3d.systems.RenderSystem): no GL; nothing reads the render state, so the calls keep none.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.class_2960;
import net.minecraft.class_5944;

/**
 * Each call does nothing here; blaze3d's sets shader and GL state used by later draws.
 */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void setShader(Supplier<class_5944> supplier) {
    }

    public static void setShaderTexture(int unit, class_2960 texture) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void depthMask(boolean mask) {
    }

    public static void disableCull() {
    }

    public static void enableCull() {
    }

    public static void lineWidth(float width) {
    }
}
