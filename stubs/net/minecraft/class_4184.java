// Stand-in for Minecraft 1.21.1's Camera (net.minecraft.class_4184), intermediary names; a position and yaw/pitch the host sets.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private final Quaternionf rotation = new Quaternionf();

    public class_4184() {
        set(pos, 0f, 0f);
    }

    /** Places the camera; the rotation maps camera space (x right, y up, -z forward) to the world, as yaw/pitch look. */
    public void set(class_243 pos, float yaw, float pitch) {
        this.pos = pos;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), -(float) Math.toRadians(pitch), 0f);
    }

    public class_243 method_19326() { return pos; }

    public Quaternionf method_23767() { return rotation; }
}
