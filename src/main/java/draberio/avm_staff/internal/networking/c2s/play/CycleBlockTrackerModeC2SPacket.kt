/*
 * Empty client-to-server request that asks the server to advance the sender's block tracker mode.
 * The client calls sendToServer, and register must already have run on the server so the receiver
 * can decode the payload with CODEC. The receiver then queues CommandBlockHandler onto the server
 * thread, passing it the player's UUID and the player's world as a server world.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Sent when the player cycles the block tracker mode.
 */
class CycleBlockTrackerModeC2SPacket : class_8710 {

    companion object {
        val ID = class_8710.class_9154<CycleBlockTrackerModeC2SPacket>(
            class_2960.method_60655("avm_staff", "cycle_block_tracker_mode"),
        )

        /**
         * The payload has no fields, so the unit codec writes no bytes and decodes to the single
         * instance built here.
         */
        val CODEC = class_9139.method_56431<class_9129, CycleBlockTrackerModeC2SPacket>(CycleBlockTrackerModeC2SPacket())

        fun register() {
            NetworkManager.registerReceiver<CycleBlockTrackerModeC2SPacket>(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                val player = context.player
                context.queue {
                    CommandBlockHandler.cycleBlockTrackerMode(player.method_5667(), player.method_37908() as class_3218)
                }
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<CycleBlockTrackerModeC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
