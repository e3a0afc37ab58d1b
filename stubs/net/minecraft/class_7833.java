// Stand-in for Minecraft 1.21.1's RotationAxis (net.minecraft.class_7833), intermediary names; joml quaternions.
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
    class_7833 field_40714 = rad -> new Quaternionf().rotationX(rad);
    class_7833 field_40716 = rad -> new Quaternionf().rotationY(rad);
    class_7833 field_40718 = rad -> new Quaternionf().rotationZ(rad);

    /** rotation(radians) */
    Quaternionf method_23626(float rad);

    default Quaternionf rotationDegrees(float deg) {
        return method_23626((float) Math.toRadians(deg));
    }
}
