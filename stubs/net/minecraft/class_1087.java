// Stand-in for Minecraft 1.21.1's BakedModel (net.minecraft.class_1087), intermediary names; a model is stood in for by its name.
package net.minecraft;

public interface class_1087 {
    record Named(String name) implements class_1087 {
        @Override
        public String toString() { return name; }
    }
}
