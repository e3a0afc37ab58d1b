/*
 * Sends the client's shield color and wobble value to the server, which stores them per player
 * through CommandBlockHandler.setShieldVisuals. The client builds the packet and calls
 * sendToServer. After register has installed the receiver, the server decodes the packet with
 * CODEC, checks the sender and applies the values in a queued task.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Sends the shield color and wobble to the server.
 */
class SyncShieldVisualsC2SPacket(
    val color: Int,
    val wobble: Double
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<SyncShieldVisualsC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    companion object {
        private val ID = class_8710.class_9154<SyncShieldVisualsC2SPacket>(
            class_2960.method_60655("avm_staff", "sync_shield_visuals")
        )

        private val CODEC = class_9139.method_56438<class_9129, SyncShieldVisualsC2SPacket>(
            { v, buf -> buf.method_53002(v.color); buf.method_52940(v.wobble) },
            { buf    -> SyncShieldVisualsC2SPacket(buf.readInt(), buf.readDouble()) }
        )

        fun getID() = ID
        fun getCODEC() = CODEC

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, ctx ->
                val player = ctx.player
                // A sender that is not a class_3222 is dropped before any task is queued.
                if (player !is class_3222) return@registerReceiver

                // Apply the update on the server thread
                ctx.queue {
                    val uuid = player.method_5667()
                    // The values are stored under the sender's UUID, so each player has their own
                    // shield color and wobble.
                    CommandBlockHandler.setShieldVisuals(uuid, packet.color, packet.wobble)
                }
            }
        }
    }
}
