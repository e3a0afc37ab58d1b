// Stand-in host core (plays the host's part): boots the mod's entrypoints from fabric.mod.json as Fabric does, starts an
// integrated server with its worlds, joins one player on both sides and ticks server and client together. The start runs
// it behind the mixin loader; a test may also use it directly, without mixins.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.networking.NetworkManager;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import opekope2.avm_staff.util.StaffUtil;

public final class Game {
    private static boolean booted;
    public final MinecraftServer server;
    public final class_310 client = class_310.method_1551();
    public final class_638 clientWorld = new class_638(class_1937.field_25179);
    public final class_746 clientPlayer;
    public class_3222 player;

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
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the mod", e);
        }
    }

    /** An entrypoint named in fabric.mod.json: a Kotlin object's INSTANCE, or a new instance of a class. */
    public static Object entrypoint(JsonElement e, ClassLoader loader) throws ReflectiveOperationException {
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
        server = new MinecraftServer();
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_634 handler = new class_634(line -> server.executeCommand(this.player, line));
        clientPlayer = new class_746(clientWorld, uuid, name, handler);
        clientWorld.method_8649(clientPlayer);
        client.field_1687 = clientWorld;
        client.field_1724 = clientPlayer;
        NetworkManager.connectedPlayer = () -> this.player;
        player = server.joinPlayer(uuid, name, payload -> NetworkManager.sendToPlayer(this.player, payload));
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, NetworkManager::sendToServer, client);
    }

    /** Puts a staff holding a command block in the main hand; both sides share the stack, as a synced inventory would. */
    public class_1799 holdStaff() {
        class_1799 staff = StaffUtil.makeStaff(new class_1799(class_1802.field_8866));
        player.method_6122(class_1268.field_5808, staff);
        clientPlayer.method_6122(class_1268.field_5808, staff);
        return staff;
    }

    /** One game tick: the client's movement reaches the server, the server ticks, then the client. */
    public void tick() {
        player.method_5808(clientPlayer.method_23317(), clientPlayer.method_23318(), clientPlayer.method_23321(),
                clientPlayer.method_36454(), clientPlayer.method_36455());
        server.tick();
        client.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        ClientTickEvent.CLIENT_POST.invoker().tick(client);
    }
}
