// Stand-in for Minecraft 1.21.1's NbtElement (net.minecraft.class_2520), intermediary names; a node of an NBT tree.
package net.minecraft;

public interface class_2520 {
    /** Stand-in: a string, byte, int, long, double or int-array leaf (floats are class_2494). */
    record Scalar(Object value) implements class_2520 {
        @Override
        public String toString() {
            if (value instanceof String s) return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            if (value instanceof Byte b) return b + "b";
            if (value instanceof Long l) return l + "L";
            if (value instanceof Double d) return d + "d";
            if (value instanceof int[] a) {
                StringBuilder out = new StringBuilder("[I;");
                for (int i = 0; i < a.length; i++) out.append(i == 0 ? "" : ",").append(a[i]);
                return out.append(']').toString();
            }
            return String.valueOf(value);
        }
    }
}
