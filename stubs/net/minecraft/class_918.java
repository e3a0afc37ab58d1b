// Stand-in for Minecraft 1.21.1's ItemRenderer (net.minecraft.class_918), intermediary names; records each item rendered, with its display mode and model.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_918 {
    public record RenderedItem(class_1799 stack, class_811 mode, class_1087 model) { }

    public final List<RenderedItem> rendered = new ArrayList<>();
    private final class_1092 models;

    public class_918(class_1092 models) {
        this.models = models;
    }

    private void record(class_1799 stack, class_811 mode, class_1087 model) {
        if (stack.method_7960()) return;
        rendered.add(new RenderedItem(stack, mode, model));
    }

    /**
     * Draws nothing: it records the stack with its item's "inventory" model and ignores light,
     * overlay, matrices, world and seed, unlike the game, which renders the stack.
     */
    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int seed) {
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        record(stack, mode, models.method_4742(new class_1091(id, "inventory")));
    }

    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                             class_4597 vertexConsumers, int light, int overlay, class_1087 model) {
        record(stack, mode, model);
    }
}
