// Stand-in for Minecraft 1.21.1's Position (net.minecraft.class_2374), intermediary names.
package net.minecraft;

public interface class_2374 {
    double method_10216();

    double method_10214();

    double method_10215();
}
