// Stand-in for Minecraft 1.21.1's ComponentType (net.minecraft.class_9331), intermediary names; a component key with its save codec (the packet codec is not kept: nothing sends components).
package net.minecraft;

import com.mojang.serialization.Codec;

public interface class_9331<T> {
    static <T> class_9332<T> method_57873() {
        return new class_9332<>();
    }

    /** Stand-in: the codec used to save the value, or null for transient components. */
    Codec<T> codec();

    class class_9332<T> {
        private Codec<T> codec;

        public class_9332<T> method_57881(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public class_9332<T> method_57882(class_9139<? super class_9129, T> packetCodec) {
            return this;
        }

        /**
         * No codec still builds here; Minecraft throws when neither codec is set.
         */
        public class_9331<T> method_57880() {
            Codec<T> c = codec;
            return new class_9331<>() {
                @Override
                public Codec<T> codec() {
                    return c;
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
