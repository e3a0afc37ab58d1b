// Stand-in for Minecraft 1.21.1's RaycastContext (net.minecraft.class_3959), intermediary names; the segment (shape type, fluid handling and entity are not kept: nothing reads them).
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    public class_243 getStart() {
        return start;
    }

    public class_243 getEnd() {
        return end;
    }

    /** Blocks are full cubes here; air has no shape, and the light block has neither a collision nor an outline shape. */
    public boolean hits(class_2680 state) {
        return !state.method_26215() && !state.method_27852(class_2246.field_31037);
    }

    public enum class_3960 {
        field_17558,
        field_17559
    }

    public enum class_242 {
        field_1348,
        SOURCE_ONLY,
        ANY
    }
}
