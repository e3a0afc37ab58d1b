/*
 * Carries one entity id from client to server and, for server-side players, asks
 * CommandBlockHandler to electrify that entity on the server thread. The id is the only field and
 * is sent as a var-int, so small ids take fewer bytes. On decode a fresh packet is built from it,
 * and the handler receives the raw id.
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
 * Sent to electrify the entity with the given id.
 */
class ElectrifyEntityC2SPacket(val entityId: Int) : class_8710 {
    companion object {
        val ID = class_8710.class_9154<ElectrifyEntityC2SPacket>(
            class_2960.method_60655("avm_staff", "electrify_entity"),
        )

        /**
         * The encoder and decoder must write and read the same single var-int, or the bytes of the
         * payload are misread.
         */
        val CODEC = class_9139.method_56438<class_9129, ElectrifyEntityC2SPacket>(
            { packet, buf -> buf.method_10804(packet.entityId) },
            { buf -> ElectrifyEntityC2SPacket(buf.method_10816()) },
        )

        fun register() {
            NetworkManager.registerReceiver<ElectrifyEntityC2SPacket>(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                val player = context.player as? class_3222 ?: return@registerReceiver
                context.queue {
                    CommandBlockHandler.electrifyEntityFromPacket(player, packet.entityId)
                }
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<ElectrifyEntityC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
