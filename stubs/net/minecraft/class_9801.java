// Stand-in for Minecraft 1.21.1's BuiltBuffer (net.minecraft.class_9801), intermediary names; the finished vertices of one buffer.
package net.minecraft;

import java.util.List;
import org.joml.Vector3f;

public class class_9801 {
    public final class_293.class_5596 mode;
    public final class_293 format;
    public final List<Vector3f> positions;

    public class_9801(class_293.class_5596 mode, class_293 format, List<Vector3f> positions) {
        this.mode = mode;
        this.format = format;
        this.positions = positions;
    }

    @Override
    public String toString() {
        return mode + " " + format + " " + positions.size() + " vertices";
    }
}
