// Stand-in for Minecraft 1.21.1's ComponentType (net.minecraft.class_9331), intermediary names; a component key with its codecs.
package net.minecraft;

import com.mojang.serialization.Codec;

public interface class_9331<T> {
    static <T> class_9332<T> method_57873() {
        return new class_9332<>();
    }

    /** Stand-in: the codec used to save the value, or null for transient components. */
    Codec<T> codec();

    /** Stand-in: the codec used to send the value over the network, or null. */
    class_9139<? super class_9129, T> packetCodec();

    class class_9332<T> {
        private Codec<T> codec;
        private class_9139<? super class_9129, T> packetCodec;

        public class_9332<T> method_57881(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public class_9332<T> method_57882(class_9139<? super class_9129, T> packetCodec) {
            this.packetCodec = packetCodec;
            return this;
        }

        public class_9331<T> method_57880() {
            Codec<T> c = codec;
            class_9139<? super class_9129, T> p = packetCodec;
            return new class_9331<>() {
                @Override
                public Codec<T> codec() {
                    return c;
                }

                @Override
                public class_9139<? super class_9129, T> packetCodec() {
                    return p;
                }

                @Override
                public String toString() {
                    class_2960 id = class_7923.DATA_COMPONENT_TYPE.method_10221(this);
                    return id == null ? "ComponentType[unregistered]" : id.toString();
                }
            };
        }
    }
}
