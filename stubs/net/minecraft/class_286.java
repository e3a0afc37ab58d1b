// Stand-in for Minecraft 1.21.1's BufferRenderer (net.minecraft.class_286), intermediary names; keeps every buffer drawn, for the host to print.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_286 {
    public static final List<class_9801> drawn = new ArrayList<>();

    public static void method_43433(class_9801 buffer) {
        drawn.add(buffer);
    }
}
