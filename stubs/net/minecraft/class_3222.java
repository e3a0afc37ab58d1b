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

    /** copyFrom: a player joining again takes what the server kept of the one who left: state, place, inventory, permission, mode. */
    public void copyFrom(class_3222 old) {
        method_5651(old.method_5647(new class_2487()));
        for (int i = 0; i < class_1661.MAIN_SIZE; i++) method_31548().field_7547.set(i, old.method_31548().field_7547.get(i));
        method_31548().offHand.set(0, old.method_31548().offHand.get(0));
        method_31548().selectedSlot = old.method_31548().selectedSlot;
        setPermissionLevel(old.getPermissionLevelValue());
        // Adventure mode comes back as survival here; vanilla has four game modes.
        setGameMode(old.method_7337() ? "creative" : old.method_7325() ? "spectator" : "survival");
        experienceLevel = old.experienceLevel;
        totalExperience = old.totalExperience;
    }

    /** The server does not move its players: their movement comes from the client. */
    @Override
    protected boolean canMove() {
        return false;
    }

    /** The client's movement packet: the new place and look; falling adds up, and landing applies fall damage, as the server judges it. */
    public void moveFromClient(double x, double y, double z, float yaw, float pitch, boolean onGround) {
        double dy = y - method_23318();
        method_5808(x, y, z, yaw, pitch);
        if (onGround) {
            if (field_6017 > 0.0F) onLanding(field_6017);
            field_6017 = 0.0F;
        } else if (dy < 0.0) {
            field_6017 -= (float) dy;
        }
        setOnGround(onGround);
    }
}
