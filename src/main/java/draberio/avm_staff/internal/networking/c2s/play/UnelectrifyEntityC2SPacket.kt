/*
 * Carries one entity id from client to server and passes it to CommandBlockHandler to clear that
 * entity's electrified mark. The codec writes and reads the id as a VarInt in matching order. The
 * receiver resolves the sender as a server player on the network thread and drops any other
 * sender. Only then does it queue the handler call on the game thread.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class UnelectrifyEntityC2SPacket(
    val entityId: Int,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<UnelectrifyEntityC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID: class_8710.class_9154<UnelectrifyEntityC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "unelectrify_entity"))

        val CODEC: class_9139<class_9129, UnelectrifyEntityC2SPacket> =
            class_9139.method_56438(
                { v, buf ->
                    buf.method_10804(v.entityId)
                },
                { buf ->
                    UnelectrifyEntityC2SPacket(buf.method_10816())
                }
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                val player = context.player as? class_3222 ?: return@registerReceiver
                context.queue {
                    // No check beyond the player type happens here; the id is forwarded exactly as
                    // decoded.
                    CommandBlockHandler.unelectrifyEntityFromPacket(player, packet.entityId)
                }
            }
        }
    }
}
