// Stand-in for Minecraft 1.21.1's DustParticleEffect (net.minecraft.class_2390), intermediary names; coloured dust.
package net.minecraft;

import org.joml.Vector3f;

/**
 * A coloured dust effect whose scale is clamped to 0.01–4.0 and which reports the dust particle
 * type.
 */
public class class_2390 implements class_2394 {
    private final Vector3f color;
    private final float scale;

    public class_2390(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = Math.max(0.01f, Math.min(4.0f, scale));
    }

    @Override
    public class_2396<class_2390> method_10295() {
        return class_2398.DUST;
    }

    @Override
    public String toString() {
        return method_10295() + " " + color.x + " " + color.y + " " + color.z + " " + scale;
    }
}
