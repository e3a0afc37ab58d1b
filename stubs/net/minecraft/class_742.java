// Stand-in for Minecraft 1.21.1's AbstractClientPlayerEntity (net.minecraft.class_742), intermediary names; a player as a client sees it.
package net.minecraft;

import java.util.UUID;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world, UUID uuid, String name) {
        super(world, uuid, name);
    }
}
