// Stand-in for Minecraft 1.21.1's OverlayTexture (net.minecraft.class_4608), intermediary names; packed overlay coordinates.
package net.minecraft;

public class class_4608 {
    /** DEFAULT_UV: u 0, v 10 (no hurt tint, no white flash). */
    public static final int field_21444 = 10 << 16;
}
