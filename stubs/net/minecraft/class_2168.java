// Stand-in for Minecraft 1.21.1's ServerCommandSource (net.minecraft.class_2168), intermediary names; who runs a command, where, at what level.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_1297 entity;
    private final int level;
    private final String name;

    public class_2168(MinecraftServer server, class_3218 world, class_1297 entity, int level, String name) {
        this.server = server;
        this.world = world;
        this.entity = entity;
        this.level = level;
        this.name = name;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here", null, -1);
    }

    /** hasPermissionLevel: compares with the level the source was made with (a player's source takes the player's level). */
    public boolean method_9259(int required) {
        return level >= required;
    }

    /** withLevel: the same source at another permission level. */
    public class_2168 method_9206(int level) {
        return level == this.level ? this : new class_2168(server, world, entity, level, name);
    }

    /** Feedback and errors go to the player's chat; a source without a player has nobody to show them to. */
    public void sendMessage(class_2561 message) {
        // Dropped without a player, unlike the game, which sends it to the source's command
        // output.
        if (entity instanceof class_1657 player) {
            player.method_7353(message, false);
        }
    }
}
