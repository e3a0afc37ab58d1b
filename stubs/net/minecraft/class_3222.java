// Stand-in for Minecraft 1.21.1's ServerPlayerEntity (net.minecraft.class_3222), intermediary names; a player on the server.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public final class_3225 interactionManager;
    public final class_3244 networkHandler;

    public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
        super(world, uuid, name);
        this.field_13995 = server;
        this.interactionManager = new class_3225(this);
        this.networkHandler = new class_3244(this);
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }
}
