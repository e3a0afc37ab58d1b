/*
 * Carries a projectile type index from the client to the server, where it is stored for the
 * sending player through CommandBlockHandler.setProjectileType. The client builds the packet and
 * calls sendToServer. Once register has installed the receiver, the server decodes the packet with
 * CODEC and passes the index on inside a task queued on the context. method_56479 and register use
 * the same ID object, so both sides agree on the payload.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class SelectProjectileTypeC2SPacket(val typeIndex: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<SelectProjectileTypeC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        private val ID = class_8710.class_9154<SelectProjectileTypeC2SPacket>(
            class_2960.method_60655("avm_staff", "select_projectile_type")
        )

        private val CODEC: class_9139<class_9129, SelectProjectileTypeC2SPacket> =
            class_9139.method_56438<class_9129, SelectProjectileTypeC2SPacket>(
                { packet, buf -> buf.method_53002(packet.typeIndex) },
                { buf -> SelectProjectileTypeC2SPacket(buf.readInt()) }
            )

        fun getID(): class_8710.class_9154<SelectProjectileTypeC2SPacket> = ID
        fun getCODEC(): class_9139<class_9129, SelectProjectileTypeC2SPacket> = CODEC

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                context.queue {
                    val player = context.player
                    // A sender that is not a class_3222 is ignored, and nothing is stored.
                    if (player !is class_3222) return@queue

                    // The index is stored under the sender's UUID, so each player keeps their own
                    // selection.
                    CommandBlockHandler.setProjectileType(player.method_5667(), packet.typeIndex)
                }
            }
        }
    }
}
