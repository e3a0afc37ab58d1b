// Stand-in for Minecraft 1.21.1's ServerPlayNetworkHandler (net.minecraft.class_3244), intermediary names; the server end of one player's connection.
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }
}
