// Stand-in for Minecraft 1.21.1's VertexFormat (net.minecraft.class_293), intermediary names; a named vertex layout and the draw modes.
package net.minecraft;

public class class_293 {
    private final String name;

    public class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }

    public enum class_5596 {
        field_29344, // DEBUG_LINES
        field_27379, // TRIANGLES
        field_27382; // QUADS

        @Override
        public String toString() {
            return switch (this) {
                case field_29344 -> "DEBUG_LINES";
                case field_27379 -> "TRIANGLES";
                case field_27382 -> "QUADS";
            };
        }
    }
}
