/*
 * Shares one player's shield state with connected clients: whether it is active, plus radius,
 * color and wobble, all keyed by the player's UUID. The server calls broadcast, and each client
 * decodes the packet and passes every value to ClientShieldState. The bubble drawn around that
 * player can then match on every client.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import java.util.UUID
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.server.MinecraftServer
import draberio.avm_staff.commandblock.ClientShieldState

/**
 * Broadcast a player's shield state (active flag and its appearance numbers)
 * so every client renders the same bubble around that player.
 */
class ShieldStateS2CPacket(
    val playerUuid: UUID,
    val active: Boolean,
    val radius: Double,
    val color: Int,
    val wobble: Double
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<ShieldStateS2CPacket> = ID

    companion object {
        val ID: class_8710.class_9154<ShieldStateS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "shield_state"))

        /**
         * Fields go out as UUID, active flag, radius, color, then wobble, and the reader's
         * constructor arguments, evaluated left to right, consume them in that same order.
         */
        val CODEC: class_9139<class_9129, ShieldStateS2CPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_10797(v.playerUuid)
                buf.method_52964(v.active)
                buf.method_52940(v.radius)
                buf.method_53002(v.color)
                buf.method_52940(v.wobble)
            },
            { buf -> ShieldStateS2CPacket(buf.method_10790(), buf.readBoolean(), buf.readDouble(), buf.readInt(), buf.readDouble()) }
        )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                context.queue {
                    // Radius, color and wobble are passed on even when active is false, so an
                    // inactive update still supplies all three numbers.
                    ClientShieldState.set(packet.playerUuid, packet.active, packet.radius, packet.color, packet.wobble)
                }
            }
        }
    }

    /**
     * Every player in the collection taken from the server receives the packet, including the
     * player whose shield it describes.
     */
    fun broadcast(server: MinecraftServer) {
        NetworkManager.sendToPlayers(server.method_3760().method_14571(), this)
    }
}
