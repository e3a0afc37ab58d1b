// Stand-in for Minecraft 1.21.1's Direction (net.minecraft.class_2350), intermediary names.
package net.minecraft;

public enum class_2350 {
    field_11033("down", 0, -1, 0),
    field_11036("up", 0, 1, 0),
    field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1),
    field_11039("west", -1, 0, 0),
    field_11034("east", 1, 0, 0);

    private final String name;
    private final int dx;
    private final int dy;
    private final int dz;

    class_2350(String name, int dx, int dy, int dz) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int method_10148() {
        return dx;
    }

    public int method_10164() {
        return dy;
    }

    public int method_10165() {
        return dz;
    }

    /** rotateYClockwise: north -> east -> south -> west; vertical directions stay as they are. */
    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            // Up and down come back unchanged in this stub, unlike Minecraft, which throws
            // IllegalStateException for vertical directions.
            default -> this;
        };
    }

    @Override
    public String toString() {
        return name;
    }
}
