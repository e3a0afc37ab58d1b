// Stand-in for Minecraft 1.21.1's BlockState (net.minecraft.class_2680), intermediary names; a block with property values, one instance each.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(values);
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public boolean method_26215() {
        return block.settings.air;
    }

    public boolean method_45474() {
        return block.settings.replaceable;
    }

    public float method_26214(class_1922 world, class_2338 pos) {
        return block.settings.hardness;
    }

    public int method_26213() {
        return block.getLuminance(this);
    }

    public class_2498 method_26231() {
        return block.settings.sounds;
    }

    /** get(property): the value, or null when the block has no such property. */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        // The game's get throws IllegalArgumentException for a missing property instead of giving
        // null.
        @SuppressWarnings("unchecked") T value = (T) values.get(property);
        return value;
    }

    /** with: the state with one property changed; unchanged when the block lacks the property or the value is out of range. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        // The game's with throws IllegalArgumentException for a missing property or an
        // out-of-range value instead.
        if (!values.containsKey(property) || !property.method_11898().contains(value)) return this;
        Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.stateFor(changed);
    }

    /** Stand-in: the property values of this state. */
    public Map<class_2769<?>, Comparable<?>> getValues() {
        return values;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("Block{" + class_7923.field_41175.method_10221(block) + "}");
        if (!values.isEmpty()) {
            out.append('[');
            boolean first = true;
            for (Map.Entry<class_2769<?>, Comparable<?>> e : values.entrySet()) {
                out.append(first ? "" : ",").append(e.getKey().method_11899()).append('=').append(e.getValue());
                first = false;
            }
            out.append(']');
        }
        return out.toString();
    }
}
