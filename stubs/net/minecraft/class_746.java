// Stand-in for Minecraft 1.21.1's ClientPlayerEntity (net.minecraft.class_746), intermediary names; the local player with its network handler.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_742 {
    public final class_634 field_3944;

    public class_746(class_638 world, UUID uuid, String name, class_634 networkHandler) {
        super(world, uuid, name);
        this.field_3944 = networkHandler;
    }
}
