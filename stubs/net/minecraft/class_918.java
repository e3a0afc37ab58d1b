// Stand-in for Minecraft 1.21.1's ItemRenderer (net.minecraft.class_918), intermediary names; records each item rendered and where the matrices put it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public class class_918 {
    public record RenderedItem(class_1799 stack, class_811 mode, class_1087 model, Vector3f origin, int light, int overlay) { }

    public final List<RenderedItem> rendered = new ArrayList<>();
    private final class_1092 models;

    public class_918(class_1092 models) {
        this.models = models;
    }

    private void record(class_1799 stack, class_811 mode, class_1087 model, class_4587 matrices, int light, int overlay) {
        if (stack.method_7960()) return;
        Vector3f origin = matrices.method_23760().method_23761().transformPosition(new Vector3f());
        rendered.add(new RenderedItem(stack, mode, model, origin, light, overlay));
    }

    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int seed) {
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        record(stack, mode, models.method_4742(new class_1091(id, "inventory")), matrices, light, overlay);
    }

    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                             class_4597 vertexConsumers, int light, int overlay, class_1087 model) {
        record(stack, mode, model, matrices, light, overlay);
    }
}
