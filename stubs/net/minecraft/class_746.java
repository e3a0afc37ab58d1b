// Stand-in for Minecraft 1.21.1's ClientPlayerEntity (net.minecraft.class_746), intermediary names; the local player with its network handler, moved by the keys.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_742 {
    public final class_634 field_3944;

    public class_746(class_638 world, UUID uuid, String name, class_634 networkHandler) {
        super(world, uuid, name);
        this.field_3944 = networkHandler;
    }

    /** The client world's entity tick reaches the client player through its own tick. */
    @Override
    public void tick() {
        method_5773();
    }

    /** tick: the movement tick turns the keys into velocity, then the player ticks as every player (gravity, collisions, item use). */
    public void method_5773() {
        method_6007();
        super.tick();
    }

    /** isUsingItem, as the client player answers it. */
    public boolean method_6115() {
        return isUsingItem();
    }

    /** tickMovement: the sneak key; the movement keys, cut to a fifth while an item is in use; a jump from the ground; walking speed 0.1 on the ground, 0.02 in the air. */
    public void method_6007() {
        class_315 keys = class_310.method_1551().field_1690;
        setSneaking(keys.field_1832.method_1434());
        float forward = (keys.field_1894.method_1434() ? 1F : 0F) - (keys.field_1881.method_1434() ? 1F : 0F);
        float sideways = (keys.field_1913.method_1434() ? 1F : 0F) - (keys.field_1849.method_1434() ? 1F : 0F);
        // Sneaking does not slow the movement here; Minecraft scales the movement input by the
        // sneaking speed, 0.3 by default.
        if (method_6115()) {
            forward *= 0.2F;
            sideways *= 0.2F;
        }
        class_243 v = method_18798();
        if (keys.field_1903.method_1434() && method_24828()) {
            v = new class_243(v.field_1352, 0.42, v.field_1350);
        }
        double length = Math.sqrt(forward * forward + sideways * sideways);
        if (length > 0.0) {
            double speed = (method_24828() ? 0.1 : 0.02) / Math.max(1.0, length);
            double yaw = Math.toRadians(method_36454());
            double sin = Math.sin(yaw);
            double cos = Math.cos(yaw);
            v = v.method_1031((sideways * cos - forward * sin) * speed, 0.0, (forward * cos + sideways * sin) * speed);
        }
        method_18799(v);
    }
}
