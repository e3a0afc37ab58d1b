// Stand-in for Minecraft 1.21.1's EntityAttribute (net.minecraft.class_1320), intermediary names; an attribute with id path and default.
package net.minecraft;

public class class_1320 {
    /** Identifier path in the "minecraft" namespace, e.g. "generic.attack_damage". */
    public final String id;
    private final double defaultValue;
    private final double min;
    private final double max;

    public class_1320(String id, double defaultValue, double min, double max) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double method_6169() {
        return defaultValue;
    }

    public double clamp(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
