/*
 * Carries a structure preview from server to client. The codec writes the name, the three sizes,
 * the block count and then each block int, and the decoder reads them back in that same order to
 * rebuild the packet. The register function installs a client-side receiver, which passes the
 * decoded fields to StructurePreviewClient.start inside a queued task.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.commandblock.StructurePreviewClient

/**
 * Sent server→client to start a structure preview.
 * Carries the structure name, its size and a flat int array of blocks.
 */
class StartStructurePreviewS2CPacket(
    val name:   String,
    val sizeX:  Int,
    val sizeY:  Int,
    val sizeZ:  Int,
    val blocks: IntArray,
) : class_8710 {

    override fun method_56479() = ID

    fun sendTo(player: class_3222) = NetworkManager.sendToPlayer(player, this)

    companion object {
        val ID: class_8710.class_9154<StartStructurePreviewS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "start_structure_preview"))

        // The encoder and decoder must stay in step: adding or reordering a field on one side
        // shifts every later read. The block count is written before the blocks so the decoder
        // knows how many ints to read.
        val CODEC: class_9139<class_9129, StartStructurePreviewS2CPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_10814(v.name)
                buf.method_10804(v.sizeX)
                buf.method_10804(v.sizeY)
                buf.method_10804(v.sizeZ)
                buf.method_10804(v.blocks.size)
                v.blocks.forEach { buf.method_10804(it) }
            },
            { buf ->
                val name = buf.method_19772()
                val sx = buf.method_10816(); val sy = buf.method_10816(); val sz = buf.method_10816()
                val n = buf.method_10816()
                // IntArray runs its init lambda once per index in order, so the n reads take the
                // blocks exactly as they were written. An empty array sends a count of 0 and reads
                // no blocks.
                val arr = IntArray(n) { buf.method_10816() }
                StartStructurePreviewS2CPacket(name, sx, sy, sz, arr)
            },
        )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                context.queue {
                    StructurePreviewClient.start(
                        packet.name, packet.sizeX, packet.sizeY, packet.sizeZ, packet.blocks
                    )
                }
            }
        }
    }
}
