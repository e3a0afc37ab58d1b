/*
 * Shares one player's ride state, keyed by that player's UUID, with connected clients, which store
 * it in ClientRideState. The server builds the packet and calls broadcast. Each client decodes it
 * and records the riding flag and mode under that UUID, so a client holds state for other players
 * as well as its own.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import java.util.UUID
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.server.MinecraftServer
import draberio.avm_staff.commandblock.ClientRideState

/**
 * Broadcast a player's ride state (riding on/off and the selected mode)
 * so every client can sync it for that player.
 */
class RideStateS2CPacket(
    val playerUuid: UUID,
    val riding: Boolean,
    val mode: Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<RideStateS2CPacket> = ID

    companion object {
        val ID: class_8710.class_9154<RideStateS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "ride_state"))

        /**
         * The order is UUID, riding flag, then mode; left-to-right evaluation of the constructor
         * arguments keeps the reads in that same order.
         */
        val CODEC: class_9139<class_9129, RideStateS2CPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_10797(v.playerUuid)
                buf.method_52964(v.riding)
                buf.method_10804(v.mode)
            },
            { buf -> RideStateS2CPacket(buf.method_10790(), buf.readBoolean(), buf.method_10816()) }
        )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                context.queue {
                    // The mode is passed on as the raw number, without the range fallback that
                    // PlacementStateS2CPacket applies.
                    ClientRideState.set(packet.playerUuid, packet.riding, packet.mode)
                }
            }
        }
    }

    /**
     * The same instance goes to each player in the collection taken from the server, so all of
     * them record identical state.
     */
    fun broadcast(server: MinecraftServer) {
        NetworkManager.sendToPlayers(server.method_3760().method_14571(), this)
    }
}
