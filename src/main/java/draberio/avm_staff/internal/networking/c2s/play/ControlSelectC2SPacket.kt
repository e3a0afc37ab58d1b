/*
 * Sends which controlled-projectile kind the client picked, as an int index. The index travels as
 * a VarInt. The server queues CommandBlockHandler.setControlSelectionIndex with the sender's UUID
 * and the index exactly as received.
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
 * Picks which kind of controlled projectile the sender shoots, as a ControlSelection ordinal.
 */
class ControlSelectC2SPacket(val index: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<ControlSelectC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID = class_8710.class_9154<ControlSelectC2SPacket>(
            class_2960.method_60655("avm_staff", "control_select")
        )

        val CODEC: class_9139<class_9129, ControlSelectC2SPacket> =
            class_9139.method_56438(
                { packet, buf -> buf.method_10804(packet.index) },
                { buf -> ControlSelectC2SPacket(buf.method_10816()) }
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue
                    // Keyed by the sender's UUID rather than the player object, so the selection
                    // is stored per player.
                    CommandBlockHandler.setControlSelectionIndex(player.method_5667(), packet.index)
                }
            }
        }
    }
}
