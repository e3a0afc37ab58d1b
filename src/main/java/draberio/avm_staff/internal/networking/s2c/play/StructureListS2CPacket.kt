/*
 * Replaces the structure names the client holds with a list from the server. The server builds the
 * packet and sends it to one player, and the codec writes the count followed by each name. On the
 * client, the receiver passes the decoded list to StructureNameStore.setSynced inside a queued
 * task.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.command.StructureNameStore

/**
 * Goes server → client and replaces the synced structure names the client
 * holds.
 */
class StructureListS2CPacket(val names: List<String>) : class_8710 {

    override fun method_56479() = ID

    fun sendTo(player: class_3222) = NetworkManager.sendToPlayer(player, this)

    companion object {
        val ID: class_8710.class_9154<StructureListS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "structure_list"))

        val CODEC: class_9139<class_9129, StructureListS2CPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_10804(v.names.size)
                v.names.forEach { buf.method_10814(it) }
            },
            { buf ->
                val n = buf.method_10816()
                // List(n) calls the reader n times in index order, so the names come back in the
                // order they were sent. A count of 0 yields an empty list, which is still passed
                // on to setSynced.
                StructureListS2CPacket(List(n) { buf.method_19772() })
            }
        )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                context.queue {
                    StructureNameStore.setSynced(packet.names)
                }
            }
        }
    }
}
