// Stand-in for Minecraft 1.21.1's DataComponentTypes (net.minecraft.class_9334), intermediary names; registered component types.
package net.minecraft;

public class class_9334 {
    /**
     * Built without a codec, unlike Minecraft's food component.
     */
    public static final class_9331<class_4174> field_50075 = class_2378.method_10230(class_7923.DATA_COMPONENT_TYPE,
            class_2960.method_60656("food"), class_9331.<class_4174>method_57873().method_57880());
}
