// Stand-in for Minecraft 1.21.1's BufferBuilder (net.minecraft.class_287), intermediary names; counts and keeps the vertices it receives.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public class class_287 implements class_4588 {
    private final class_293.class_5596 mode;
    private final class_293 format;
    private final List<Vector3f> positions = new ArrayList<>();

    public class_287(class_293.class_5596 mode, class_293 format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        positions.add(new Vector3f(x, y, z));
        return this;
    }

    /**
     * Drops texture and colour, which the game writes when the vertex format has them.
     */
    @Override
    public class_4588 method_22913(float u, float v) {
        return this;
    }

    @Override
    public class_4588 method_22915(float red, float green, float blue, float alpha) {
        return this;
    }

    /** end */
    public class_9801 method_60800() {
        return new class_9801(mode, format, List.copyOf(positions));
    }
}
