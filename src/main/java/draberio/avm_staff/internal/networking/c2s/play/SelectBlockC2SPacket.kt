/*
 * Carries one integer from the client to the server to choose a block for CommandBlockHandler. The
 * codec puts only blockId on the wire. On the server, the receiver resolves the integer through
 * method_10200 on class_7923.field_41178 inside a queued task. It then calls setSelectedBlock,
 * keyed by the sender's method_5667, only when the result is a class_1747.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class SelectBlockC2SPacket(val blockId: Int) : class_8710 {
    companion object {
        val ID = class_8710.class_9154<SelectBlockC2SPacket>(
            class_2960.method_60655("avm_staff", "select_block")
        )

        /**
         * The codec encodes blockId with class_9135.field_49675 and rebuilds the packet through
         * the constructor, so the integer is the only field sent.
         */
        val CODEC: class_9139<class_9129, SelectBlockC2SPacket> =
            class_9139.method_56434(
                class_9135.field_49675,
                SelectBlockC2SPacket::blockId,
                ::SelectBlockC2SPacket
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                val player = context.player

                context.queue {
                    val item: class_1792 = class_7923.field_41178.method_10200(packet.blockId)

                    // Any item that is not a class_1747 is skipped without a reply, so the client
                    // gets no confirmation either way.
                    if (item is class_1747) {
                        CommandBlockHandler.setSelectedBlock(player.method_5667(), item)
                    }
                }
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<SelectBlockC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
