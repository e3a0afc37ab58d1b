// Stand-in for Minecraft 1.21.1's MatrixStack (net.minecraft.class_4587), intermediary names; a stack of joml position matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Entries hold only a position matrix, unlike the game's, which also carry a normal matrix that
 * rotate and scale update.
 */
public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new class_4665(new Matrix4f()));
    }

    public void method_22904(double x, double y, double z) {
        stack.getLast().position.translate((float) x, (float) y, (float) z);
    }

    public void method_22905(float x, float y, float z) {
        stack.getLast().position.scale(x, y, z);
    }

    public void method_22907(Quaternionf rotation) {
        stack.getLast().position.rotate(rotation);
    }

    public void method_22903() {
        stack.addLast(new class_4665(new Matrix4f(stack.getLast().position)));
    }

    /** pop; the bottom entry is never removed. */
    public void method_22909() {
        if (stack.size() > 1) stack.removeLast();
    }

    public class_4665 method_23760() { return stack.getLast(); }

    public static final class class_4665 {
        final Matrix4f position;

        class_4665(Matrix4f position) {
            this.position = position;
        }

        public Matrix4f method_23761() { return position; }
    }
}
