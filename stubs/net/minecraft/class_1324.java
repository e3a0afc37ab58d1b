// Stand-in for Minecraft 1.21.1's EntityAttributeInstance (net.minecraft.class_1324), intermediary names; base value plus modifiers by id.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sums the base value and additions, then adds base multipliers, then applies total multipliers
 * and clamps, as the game does; unlike the game, it keeps no separate persistent set, cached value
 * or update callback.
 */
public class class_1324 {
    private final class_6880<class_1320> attribute;
    private double baseValue;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    public class_1324(class_6880<class_1320> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.comp_349().method_6169();
    }

    /** getBaseValue */
    public double method_6201() {
        return baseValue;
    }

    /** setBaseValue */
    public void method_6192(double value) {
        baseValue = value;
    }

    public void method_26835(class_1322 modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public boolean method_6196(class_2960 id) {
        return modifiers.containsKey(id);
    }

    public boolean method_6200(class_2960 id) {
        return modifiers.remove(id) != null;
    }

    public Collection<class_1322> getModifiers() {
        return modifiers.values();
    }

    public double getValue() {
        double added = baseValue;
        for (class_1322 m : modifiers.values()) {
            if (m.operation() == class_1322.class_1323.field_6328) {
                added += m.value();
            }
        }
        double value = added;
        for (class_1322 m : modifiers.values()) {
            if (m.operation() == class_1322.class_1323.ADD_MULTIPLIED_BASE) {
                value += added * m.value();
            }
        }
        for (class_1322 m : modifiers.values()) {
            if (m.operation() == class_1322.class_1323.ADD_MULTIPLIED_TOTAL) {
                value *= 1.0 + m.value();
            }
        }
        return attribute.comp_349().clamp(value);
    }
}
