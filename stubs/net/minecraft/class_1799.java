// Stand-in for Minecraft 1.21.1's ItemStack (net.minecraft.class_1799), intermediary names; item, count and components over the item's defaults.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0, new HashMap<>());

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> changes;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this(item == null ? null : item.method_8389(), count, new HashMap<>());
    }

    private class_1799(class_1792 item, int count, Map<class_9331<?>, Object> changes) {
        this.item = item;
        this.count = count;
        this.changes = changes;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.AIR : item;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.AIR || count <= 0;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount */
    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    /** increment */
    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    /** getMaxCount */
    public int method_7914() {
        // The game reads the stack's max-stack-size component; this ignores changes made on the
        // stack.
        return method_7909().maxCount();
    }

    public class_1799 method_7972() {
        return method_7960() ? field_8037 : new class_1799(item, count, new HashMap<>(changes));
    }

    /** get: the stack's value of the component, else the item's default, else null. */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        if (method_7960()) return null;
        if (changes.containsKey(type)) return (T) changes.get(type);
        return (T) item.defaultComponents().get(type);
    }

    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = method_58694(type);
        return value != null ? value : fallback;
    }

    public boolean method_57826(class_9331<?> type) {
        return method_58694(type) != null;
    }

    /** set: returns the previous value; a null value removes the component. */
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        @SuppressWarnings("unchecked") T previous = (T) method_58694((class_9331<? extends T>) (class_9331<?>) type);
        changes.put(type, value);
        return previous;
    }

    /** Stand-in: the components this stack changed from its item's defaults (null values are removals). */
    public Map<class_9331<?>, Object> getChanges() {
        return changes;
    }

    /** areEqual: same item, count and components. */
    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a.method_7947() == b.method_7947() && method_31577(a, b)
                && Objects.equals(a.method_7960() ? Map.of() : a.changes, b.method_7960() ? Map.of() : b.changes);
    }

    /** areItemsEqual */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909();
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
