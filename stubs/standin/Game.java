// Stand-in host core (plays the host's part): boots the mod's entrypoints from fabric.mod.json as Fabric does and loads the
// models they add, starts an integrated server with its worlds, joins one player on both sides and ticks server and client
// together, keeping the client's copy of the world in step (as the game's packets would). The start runs it behind the mixin
// loader; a test may also use it directly, without mixins.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.networking.NetworkManager;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1087;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import opekope2.avm_staff.api.IStaffModClientPlatform;
import opekope2.avm_staff.util.StaffUtil;

public final class Game {
    private static boolean booted;
    public final MinecraftServer server;
    public final class_310 client = class_310.method_1551();
    public class_638 clientWorld = new class_638(class_1937.field_25179);
    public final class_746 clientPlayer;
    public class_3222 player;
    private final String name;
    private final UUID uuid;
    private final class_634 handler;
    private boolean connected;
    /** Ids of the client's copies of server entities. */
    private final Set<Integer> copies = new HashSet<>();
    /** Where the client last put the server's player; a server-side change from there is sent back to the client. */
    private class_243 sentPos;
    private float sentYaw;
    private float sentPitch;

    /** Creates the mod's main and client entrypoints once, as Fabric does (Kotlin objects through their INSTANCE). */
    public static synchronized void boot() {
        if (booted) return;
        booted = true;
        class_7923.bootstrap();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (var in = new InputStreamReader(loader.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject entrypoints = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints");
            for (JsonElement e : entrypoints.getAsJsonArray("main")) ((ModInitializer) entrypoint(e, loader)).onInitialize();
            for (JsonElement e : entrypoints.getAsJsonArray("client")) ((ClientModInitializer) entrypoint(e, loader)).onInitializeClient();
            for (class_2960 id : ModelLoadingPlugin.collectModels()) IStaffModClientPlatform.Instance.models.put(id, model(id, loader));
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the mod", e);
        }
    }

    /** A model the host loads for an id the mod added: read from its json under assets/, named by its id and textures. */
    private static class_1087 model(class_2960 id, ClassLoader loader) throws IOException {
        String path = "assets/" + id.method_12836() + "/models/" + id.method_12832() + ".json";
        try (var in = new InputStreamReader(loader.getResourceAsStream(path), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            // Nothing is baked: the model is only a name made of its id and its textures json,
            // where the game would build a baked model from the file.
            return new class_1087.Named(id + " " + json.get("textures"));
        }
    }

    /** An entrypoint named in fabric.mod.json: a Kotlin object's INSTANCE, or a new instance of a class. */
    public static Object entrypoint(JsonElement e, ClassLoader loader) throws ReflectiveOperationException {
        // The "adapter" key and Fabric's class::member form are not read here, and any class with
        // a public static INSTANCE field gives that field; Fabric's default adapter would call the
        // no-argument constructor of a plain class name.
        String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
        Class<?> type = Class.forName(name, true, loader);
        try {
            return type.getField("INSTANCE").get(null);
        } catch (NoSuchFieldException notAnObject) {
            return type.getDeclaredConstructor().newInstance();
        }
    }

    public Game(String name) {
        boot();
        this.name = name;
        server = new MinecraftServer();
        client.server = server;
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        handler = new class_634(line -> server.executeCommand(this.player, line));
        clientPlayer = new class_746(clientWorld, uuid, name, handler);
        client.field_1687 = clientWorld;
        client.field_1724 = clientPlayer;
        join();
    }

    /** The player joins the server (its JOIN fires), the client's player takes the server player's id and place, then the client's JOIN fires. */
    public void join() {
        if (connected) return;
        NetworkManager.connectedPlayer = () -> this.player;
        player = server.joinPlayer(uuid, name, payload -> NetworkManager.sendToPlayer(this.player, payload));
        connected = true;
        clientWorld.removeEntity(clientPlayer);
        clientPlayer.setId(player.method_5628());
        clientWorld.method_8649(clientPlayer);
        sentPos = null;
        receive();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, NetworkManager::sendToServer, client);
    }

    /** The player leaves: the server's DISCONNECT fires, then the client's. */
    public void disconnect() {
        if (!connected) return;
        connected = false;
        server.leavePlayer(player);
        NetworkManager.connectedPlayer = () -> null;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Puts a staff holding a command block in the main hand; both sides share the stack, as a synced inventory would (until the
     * server puts another stack there: then the client gets a copy of it).
     */
    public class_1799 holdStaff() {
        class_1799 staff = StaffUtil.makeStaff(new class_1799(class_1802.field_8866));
        player.method_6122(class_1268.field_5808, staff);
        clientPlayer.method_6122(class_1268.field_5808, staff);
        return staff;
    }

    /**
     * One game tick: what the server changed since the last tick reaches the client, the client's movement reaches the server, the
     * server ticks, its changes reach the client, then the client ticks.
     */
    public void tick() {
        receive();
        send();
        server.tick();
        receive();
        client.tick();
        clientWorld.tickParticles();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        ClientTickEvent.CLIENT_POST.invoker().tick(client);
        receive();
    }

    /** The client's movement packet: place, look, velocity, sneaking and the selected hotbar slot. */
    public void send() {
        if (!connected) return;
        player.moveFromClient(clientPlayer.method_23317(), clientPlayer.method_23318(), clientPlayer.method_23321(),
                clientPlayer.method_36454(), clientPlayer.method_36455(), clientPlayer.method_24828());
        player.method_18799(clientPlayer.method_18798());
        player.setSneaking(clientPlayer.method_5715());
        player.method_31548().selectedSlot = clientPlayer.method_31548().selectedSlot;
        sentPos = player.method_19538();
        sentYaw = player.method_36454();
        sentPitch = player.method_36455();
    }

    /**
     * What the server's packets would bring the client: its world's blocks and entities (copies with the same ids; other players
     * get none), and for the player a teleport or a velocity the server set, health, effects, the modifiers of the interaction
     * ranges (synced attributes), permission, game mode, experience and inventory.
     */
    public void receive() {
        if (!connected) return;
        class_3218 world = player.method_51469();
        if (clientWorld.getRegistryKey() != world.getRegistryKey()) {
            clientWorld.removeEntity(clientPlayer);
            clientWorld = new class_638(world.getRegistryKey());
            copies.clear();
            client.field_1687 = clientWorld;
            clientWorld.method_8649(clientPlayer);
        }
        for (class_3218.ParticlePacket packet : world.particlePackets) {
            // A count of 0 sends one particle moving by delta x speed; otherwise count particles spread within delta.
            if (packet.count() == 0) {
                clientWorld.method_8406(packet.particle(), packet.x(), packet.y(), packet.z(),
                        packet.deltaX() * packet.speed(), packet.deltaY() * packet.speed(), packet.deltaZ() * packet.speed());
            }
            // One uniform factor in [-1, 1) scales all three deltas and the velocity is 0; the
            // game's client draws a separate Gaussian offset per axis and a Gaussian velocity
            // times speed.
            for (int i = 0; i < packet.count(); i++) {
                double spread = 2 * clientWorld.field_9229.method_43058() - 1;
                clientWorld.method_8406(packet.particle(), packet.x() + spread * packet.deltaX(), packet.y() + spread * packet.deltaY(),
                        packet.z() + spread * packet.deltaZ(), 0, 0, 0);
            }
        }
        world.particlePackets.clear();
        if (sentPos == null || !sentPos.equals(player.method_19538()) || sentYaw != player.method_36454() || sentPitch != player.method_36455()) {
            clientPlayer.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455());
            sentPos = player.method_19538();
            sentYaw = player.method_36454();
            sentPitch = player.method_36455();
        }
        if (player.field_6037) {
            clientPlayer.method_18799(player.method_18798());
            player.field_6037 = false;
        }
        class_2487 state = player.method_5647(new class_2487());
        for (String key : List.of("Pos", "Motion", "Rotation", "FallDistance", "OnGround", "UUID")) state.method_10551(key);
        clientPlayer.method_5651(state);
        if (player.isUsingItem() && !clientPlayer.isUsingItem()) clientPlayer.method_6019(player.getActiveHand());
        else if (!player.isUsingItem() && clientPlayer.isUsingItem()) clientPlayer.clearActiveItem();
        for (var range : List.of(class_5134.field_47758, class_5134.field_47759)) {
            class_1324 to = clientPlayer.method_5996(range);
            for (class_1322 modifier : List.copyOf(to.getModifiers())) to.method_6200(modifier.id());
            player.method_5996(range).getModifiers().forEach(to::method_26835);
        }
        clientPlayer.setPermissionLevel(player.getPermissionLevelValue());
        clientPlayer.setGameMode(player.method_7337() ? "creative" : player.method_7325() ? "spectator" : "survival");
        clientPlayer.experienceLevel = player.experienceLevel;
        clientPlayer.totalExperience = player.totalExperience;
        class_1661 from = player.method_31548();
        class_1661 to = clientPlayer.method_31548();
        // Only the main slots and the off hand are copied, not the armor, which the game's
        // inventory sync also sends.
        for (int i = 0; i < class_1661.MAIN_SIZE; i++) {
            if (!class_1799.method_7973(from.field_7547.get(i), to.field_7547.get(i))) to.field_7547.set(i, from.field_7547.get(i).method_7972());
        }
        if (!class_1799.method_7973(from.offHand.get(0), to.offHand.get(0))) to.offHand.set(0, from.offHand.get(0).method_7972());
        clientWorld.copyBlocksFrom(world);
        Set<Integer> seen = new HashSet<>();
        for (class_1297 entity : world.getEntities()) {
            if (entity == player) continue;
            seen.add(entity.method_5628());
            class_1297 copy = clientWorld.method_8469(entity.method_5628());
            if (copy == null) {
                copy = entity.method_5864().method_5883(clientWorld);
                if (copy == null) continue;
                copy.setId(entity.method_5628());
                copy.method_5651(entity.method_5647(new class_2487()));
                clientWorld.method_8649(copy);
                copies.add(entity.method_5628());
            } else if (copies.contains(entity.method_5628())) {
                copy.method_5651(entity.method_5647(new class_2487()));
            }
        }
        for (class_1297 entity : clientWorld.getEntities()) {
            if (copies.contains(entity.method_5628()) && !seen.contains(entity.method_5628())) {
                copies.remove(entity.method_5628());
                entity.remove();
            }
        }
    }
}
