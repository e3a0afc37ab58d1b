// Stand-in for Minecraft 1.21.1's ClientPlayerInteractionManager (net.minecraft.class_636), intermediary names; each action runs on the
// client's side first, then (as its packet would) on the integrated server for the server's copy of the player and entity.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_636 {
    private final class_310 client;

    public class_636(class_310 client) {
        this.client = client;
    }

    private class_3222 serverPlayer(class_1657 player) {
        MinecraftServer server = client.server;
        return server == null ? null : server.method_3760().getPlayer(player.method_5667());
    }

    private static class_1297 serverEntity(class_3222 serverPlayer, class_1297 entity) {
        return serverPlayer.method_51469().method_8469(entity.method_5628());
    }

    /** attackEntity: the server's player attacks the server's entity. */
    public void method_2918(class_1657 player, class_1297 target) {
        // Only the server's copy attacks; Minecraft's attackEntity also runs the attack and resets
        // the attack cooldown on the client player.
        class_3222 serverPlayer = serverPlayer(player);
        class_1297 serverTarget = serverPlayer == null ? null : serverEntity(serverPlayer, target);
        if (serverTarget != null) serverPlayer.method_7324(serverTarget);
    }

    /** attackBlock: the server's interaction manager breaks the block (tryBreakBlock). */
    public boolean method_2910(class_2338 pos, class_2350 side) {
        class_3222 serverPlayer = client.field_1724 == null ? null : serverPlayer(client.field_1724);
        return serverPlayer != null && serverPlayer.interactionManager.method_14266(pos);
    }

    /** interactEntity: the entity, then the held stack, on the client and then on the server. */
    public class_1269 method_2905(class_1657 player, class_1297 entity, class_1268 hand) {
        class_1269 result = player.method_7287(entity, hand);
        class_3222 serverPlayer = serverPlayer(player);
        class_1297 serverTarget = serverPlayer == null ? null : serverEntity(serverPlayer, entity);
        if (serverTarget != null) serverPlayer.method_7287(serverTarget, hand);
        return result;
    }

    /** interactEntityAtLocation: a click at a point on the entity; no stand-in entity reacts to where it is clicked (armor stands would), so it passes. */
    public class_1269 method_2917(class_1657 player, class_1297 entity, class_3966 hit, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** interactBlock: the held stack used on the block, on the client and then on the server. */
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) {
        class_1269 result = class_3225.useOnBlock(player, player.method_37908(), hand, hit);
        class_3222 serverPlayer = serverPlayer(player);
        if (serverPlayer != null) serverPlayer.interactionManager.method_14262(serverPlayer, serverPlayer.method_37908(),
                serverPlayer.getStackInHand(hand), hand, hit);
        return result;
    }

    /** interactItem: the held stack used in the air, on the client and then on the server. */
    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        class_1269 result = class_3225.use(player, player.method_37908(), hand);
        class_3222 serverPlayer = serverPlayer(player);
        if (serverPlayer != null) serverPlayer.interactionManager.method_14256(serverPlayer, serverPlayer.method_37908(),
                serverPlayer.getStackInHand(hand), hand);
        return result;
    }

    /** stopUsingItem: both copies of the player let go of the item in use. */
    public void method_2897(class_1657 player) {
        player.method_6075();
        class_3222 serverPlayer = serverPlayer(player);
        if (serverPlayer != null) serverPlayer.method_6075();
    }
}
