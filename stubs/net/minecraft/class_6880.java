// Stand-in for Minecraft 1.21.1's RegistryEntry (net.minecraft.class_6880), intermediary names; a value with its registry key.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    /** of(value): a direct entry with no key. */
    static <T> class_6880<T> method_40223(T value) {
        return new class_6881<>(value);
    }

    /** Direct: a value outside any registry. */
    record class_6881<T>(T comp_349) implements class_6880<T> {
        @Override
        public boolean equals(Object o) {
            // This matches any entry holding the identical value; Minecraft's direct record
            // compares only with direct entries, by equals.
            return o instanceof class_6880<?> e && e.comp_349() == comp_349;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(comp_349);
        }
    }

    /** Reference: the entry a registry hands out for a registered value. */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }

        /** registryKey */
        public class_5321<T> method_40237() {
            return key;
        }

        /** Entries are equal when they hold the same value, whether direct or registered. */
        @Override
        public boolean equals(Object o) {
            return o instanceof class_6880<?> e && e.comp_349() == value;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(value);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
