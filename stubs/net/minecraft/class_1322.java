// Stand-in for Minecraft 1.21.1's EntityAttributeModifier (net.minecraft.class_1322), intermediary names; id, amount, operation.
package net.minecraft;

public record class_1322(class_2960 id, double value, class_1322.class_1323 operation) {
    public enum class_1323 {
        field_6328,
        ADD_MULTIPLIED_BASE,
        ADD_MULTIPLIED_TOTAL
    }
}
