// Stand-in for Minecraft 1.21.1's ModelTransformation (net.minecraft.class_809), intermediary names; one Transformation per display mode.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_809 {
    public static final class_809 field_4301 = new class_809(Map.of());
    private final Map<class_811, class_804> transformations = new EnumMap<>(class_811.class);

    /** Modes left out use the identity transformation. */
    public class_809(Map<class_811, class_804> transformations) {
        this.transformations.putAll(transformations);
    }

    public class_804 method_3503(class_811 mode) {
        return transformations.getOrDefault(mode, class_804.field_4284);
    }
}
