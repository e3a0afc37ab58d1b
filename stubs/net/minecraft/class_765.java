// Stand-in for Minecraft 1.21.1's LightmapTextureManager (net.minecraft.class_765), intermediary names; packing of block and sky light.
package net.minecraft;

public class class_765 {
    public static int method_23687(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int method_24186(int light) {
        return light >> 4 & 0xFFFF;
    }

    public static int method_24187(int light) {
        return light >> 20 & 0xFFFF;
    }
}
