// Stand-in for Minecraft 1.21.1's VertexConsumerProvider (net.minecraft.class_4597), intermediary names; nothing asks Immediate for a layer's buffer, so it keeps none.
package net.minecraft;

public interface class_4597 {
    class class_4598 implements class_4597 {
        /** draw: no layer buffers were handed out, so there is nothing to draw. */
        public void method_22993() {
        }
    }
}
