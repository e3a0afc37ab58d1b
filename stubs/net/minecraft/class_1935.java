// Stand-in for Minecraft 1.21.1's ItemConvertible (net.minecraft.class_1935), intermediary names.
package net.minecraft;

public interface class_1935 {
    class_1792 method_8389();
}
