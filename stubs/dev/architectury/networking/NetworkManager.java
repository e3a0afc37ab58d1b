// Stand-in for Architectury's NetworkManager (dev.architectury.networking.NetworkManager): payloads go through their codecs and a real buffer to the other side's receiver, at once.
package dev.architectury.networking;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class NetworkManager {
    /** Set by the host: the server-side player of the one connected client, or null while it is not connected. */
    public static Supplier<class_3222> connectedPlayer = () -> null;

    private static final Map<Side, Map<class_8710.class_9154<?>, Receiver<?>>> RECEIVERS = new EnumMap<>(Side.class);

    private NetworkManager() {
    }

    public static <T extends class_8710> void registerReceiver(Side side, class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec, NetworkReceiver<T> receiver) {
        RECEIVERS.computeIfAbsent(side, s -> new HashMap<>()).put(id, new Receiver<>(codec, receiver));
    }

    public static void sendToServer(class_8710 payload) {
        class_3222 sender = connectedPlayer.get();
        if (sender != null) {
            deliver(Side.C2S, payload, sender);
        }
    }

    /** Only the connected client has a receiving side; packets for other players have nowhere to go. */
    public static void sendToPlayer(class_3222 player, class_8710 payload) {
        // Only the one in-process client can receive here; Architectury sends to any connected
        // player.
        class_1657 clientPlayer = class_310.method_1551().field_1724;
        if (player != null && player == connectedPlayer.get() && clientPlayer != null) {
            deliver(Side.S2C, payload, clientPlayer);
        }
    }

    public static void sendToPlayers(Iterable<class_3222> players, class_8710 payload) {
        for (class_3222 player : players) {
            sendToPlayer(player, payload);
        }
    }

    private static void deliver(Side side, class_8710 payload, class_1657 receivingPlayer) {
        class_8710.class_9154<?> id = payload.method_56479();
        Receiver<?> receiver = RECEIVERS.getOrDefault(side, Map.of()).get(id);
        if (receiver == null) {
            System.err.println("[network] no " + side + " receiver for payload " + id.id() + "; dropped");
            return;
        }
        receiver.handle(payload, receivingPlayer);
    }

    public enum Side {
        S2C,
        C2S
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        class_1657 getPlayer();

        void queue(Runnable runnable);
    }

    private record Receiver<T extends class_8710>(class_9139<? super class_9129, T> codec, NetworkReceiver<T> receiver) {
        @SuppressWarnings("unchecked")
        void handle(class_8710 payload, class_1657 player) {
            // In this stub the payload is encoded and decoded through a fresh buffer in the same
            // process, with no connection, unlike Architectury, which sends it over the network.
            class_9129 buf = new class_9129();
            T decoded;
            try {
                codec.encode(buf, (T) payload);
                decoded = codec.decode(buf);
                if (buf.readableBytes() > 0) {
                    System.err.println("[network] payload " + payload.method_56479().id() + " left " + buf.readableBytes() + " unread bytes");
                }
            } finally {
                buf.release();
            }
            receiver.receive(decoded, new PacketContext() {
                @Override
                public class_1657 getPlayer() {
                    return player;
                }

                @Override
                public void queue(Runnable runnable) {
                    // Runs the task at once on the calling thread in this stub, whereas
                    // Architectury's queue hands it to the game thread to run later.
                    runnable.run();
                }
            });
        }
    }
}
