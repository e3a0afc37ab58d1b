// Stand-in for Minecraft 1.21.1's NbtFloat (net.minecraft.class_2494), intermediary names; a float leaf.
package net.minecraft;

public class class_2494 implements class_2520 {
    private final float value;

    private class_2494(float value) {
        this.value = value;
    }

    public static class_2494 method_23244(float value) {
        // Always makes a new leaf; the game shares one zero instance.
        return new class_2494(value);
    }

    /** floatValue */
    public float method_10700() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2494 f && Float.compare(f.value, value) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
