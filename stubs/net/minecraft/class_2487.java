// Stand-in for Minecraft 1.21.1's NbtCompound (net.minecraft.class_2487), intermediary names; a string-keyed map of NBT elements.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stores every non-float leaf as one generic scalar record instead of the game's separate element
 * class per type.
 */
public class class_2487 implements class_2520 {
    /**
     * Insertion-ordered, so keys and the printed form follow the order of puts; the game's
     * compound uses an unordered hash map.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {
    }

    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(key, element);
    }

    public void method_10556(String key, boolean value) {
        entries.put(key, new Scalar((byte) (value ? 1 : 0)));
    }

    public void method_10567(String key, byte value) {
        entries.put(key, new Scalar(value));
    }

    public void method_10569(String key, int value) {
        entries.put(key, new Scalar(value));
    }

    public void method_10582(String key, String value) {
        entries.put(key, new Scalar(value));
    }

    /** putFloat */
    public void method_10548(String key, float value) {
        entries.put(key, class_2494.method_23244(value));
    }

    /** putDouble */
    public void method_10549(String key, double value) {
        entries.put(key, new Scalar(value));
    }

    /** putUuid: stored as four ints, as the game does. */
    public void method_25927(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
        entries.put(key, new Scalar(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean method_25928(String key) {
        return entries.get(key) instanceof Scalar s && s.value() instanceof int[] a && a.length == 4;
    }

    public UUID method_25926(String key) {
        if (!method_25928(key)) return new UUID(0L, 0L);
        int[] a = (int[]) ((Scalar) entries.get(key)).value();
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof Scalar s && s.value() instanceof String str ? str : "";
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    /** get */
    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    /** contains */
    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** remove */
    public void method_10551(String key) {
        entries.remove(key);
    }

    private Number number(String key) {
        class_2520 e = entries.get(key);
        if (e instanceof class_2494 f) return f.method_10700();
        return e instanceof Scalar s && s.value() instanceof Number n ? n : 0;
    }

    /** getInt */
    public int method_10550(String key) {
        return number(key).intValue();
    }

    /** getByte */
    public byte method_10571(String key) {
        return number(key).byteValue();
    }

    /** getBoolean */
    public boolean method_10577(String key) {
        return number(key).byteValue() != 0;
    }

    /** getFloat */
    public float method_10583(String key) {
        return number(key).floatValue();
    }

    /** getDouble */
    public double method_10574(String key) {
        return number(key).doubleValue();
    }

    @Override
    public boolean equals(Object o) {
        // Compares printed forms, so equal entries put in a different order compare unequal,
        // unlike the game's map comparison.
        return o instanceof class_2487 c && c.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.append(first ? "" : ",").append(e.getKey()).append(':').append(e.getValue());
            first = false;
        }
        return out.append('}').toString();
    }
}
