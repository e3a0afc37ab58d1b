// Stand-in for Minecraft 1.21.1's Style (net.minecraft.class_2583), intermediary names; the colour of a text (immutable).
package net.minecraft;

public class class_2583 {
    private final Integer color;

    private class_2583(Integer color) {
        this.color = color;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && java.util.Objects.equals(s.color, color);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(color);
    }

    @Override
    public String toString() {
        return color == null ? "Style{}" : String.format("Style{color=#%06X}", color);
    }
}
