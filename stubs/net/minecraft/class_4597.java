// Stand-in for Minecraft 1.21.1's VertexConsumerProvider (net.minecraft.class_4597), intermediary names; Immediate keeps one counting buffer per layer.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {
        public final Map<class_1921, class_287> buffers = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return buffers.computeIfAbsent(layer, l -> new class_287(l.mode, l.format));
        }

        /** draw: every non-empty layer goes to the BufferRenderer's record, then the buffers start over. */
        public void method_22993() {
            for (class_287 buffer : buffers.values()) {
                if (buffer.vertexCount() > 0) class_286.method_43433(buffer.method_60800());
            }
            buffers.clear();
        }
    }
}
