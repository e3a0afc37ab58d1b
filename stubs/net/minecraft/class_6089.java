// Stand-in for Minecraft 1.21.1's LightBlock (net.minecraft.class_6089), intermediary names; luminance is its LEVEL_15 value.
package net.minecraft;

import java.util.Map;

public class class_6089 extends class_2248 {
    public static final class_2758 field_31187 = class_2758.method_11867("level", 0, 15);

    public class_6089(Settings settings) {
        super(settings, Map.of(field_31187, 15));
    }

    @Override
    int getLuminance(class_2680 state) {
        return state.method_11654(field_31187);
    }
}
