// Stand-in for Minecraft 1.21.1's MinecraftServer (net.minecraft.server.MinecraftServer); an integrated server with three flat worlds.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3485;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7157;

public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_3485 structureTemplateManager = new class_3485();
    private final class_2170 commandManager;
    private final Path saveDir;
    /** What the server kept of players who left, by UUID. */
    private final Map<UUID, class_3222> leftPlayers = new LinkedHashMap<>();

    /**
     * Creates the overworld, the nether and the end, then the command manager (mods register their commands),
     * then fires SERVER_STARTED. The save directory is the system property "standin.saveDir", or a new temp directory.
     */
    public MinecraftServer() {
        String dir = System.getProperty("standin.saveDir");
        try {
            saveDir = dir != null ? Files.createDirectories(Path.of(dir)) : Files.createTempDirectory("standin-world");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (class_5321<class_1937> key : List.of(class_1937.field_25179, class_1937.field_25180, class_1937.field_25181)) {
            worlds.put(key, new class_3218(this, key));
        }
        commandManager = new class_2170(class_2170.class_5364.INTEGRATED, new class_7157() { });
        // SERVER_STARTING never fires here, unlike on a real server, which fires it before loading
        // the worlds.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public Path method_27050(class_5218 path) {
        return saveDir.resolve(path.method_27423()).normalize();
    }

    public class_3485 getStructureTemplateManager() {
        return structureTemplateManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_3218 getOverworld() {
        return worlds.get(class_1937.field_25179);
    }

    public class_3218 getWorld(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public Iterable<class_3218> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    /** getWorlds, as the mod calls it. */
    public Iterable<class_3218> method_3738() {
        return getWorlds();
    }

    /** One server tick: every world ticks (ServerWorld.tick, where the mixins inject). */
    public void tick() {
        // Only the worlds tick, and only when this is called; Minecraft's server loop ticks about
        // twenty times a second and also ticks connections and functions.
        for (class_3218 world : getWorlds()) {
            world.method_18765(() -> true);
        }
    }

    /** Runs a line the player typed (with or without the leading "/"); errors go to the player's chat. */
    public int executeCommand(class_3222 player, String line) {
        return commandManager.execute(player.method_5671(), line);
    }

    /**
     * A player joins the overworld at (0.5, 64, 0.5), or where they left with what they had: added to the player list and the
     * world, then JOIN fires.
     */
    public class_3222 joinPlayer(UUID uuid, String name, PacketSender sender) {
        class_3222 old = leftPlayers.remove(uuid);
        class_3218 world = old != null ? old.method_51469() : getOverworld();
        class_3222 player = new class_3222(this, world, uuid, name);
        if (old != null) player.copyFrom(old);
        else player.method_5808(0.5, class_1937.GROUND_Y, 0.5, 0.0F, 0.0F);
        playerManager.add(player);
        world.method_8649(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.networkHandler, sender, this);
        return player;
    }

    /** A player leaves: DISCONNECT fires, then the player leaves the list and the world. */
    public void leavePlayer(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.networkHandler, this);
        playerManager.remove(player);
        player.remove();
        leftPlayers.put(player.method_5667(), player);
    }

    /** Moves the player to the same position in another world, then fires AFTER_PLAYER_CHANGE_WORLD. */
    public boolean changeDimension(class_3222 player, class_5321<class_1937> key) {
        class_3218 origin = player.method_51469();
        class_3218 destination = getWorld(key);
        if (destination == null || destination == origin) {
            return false;
        }
        origin.removeEntity(player);
        destination.method_8649(player);
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(player, origin, destination);
        return true;
    }
}
