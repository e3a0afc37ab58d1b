/*
 * Tells the server whether the sending player is riding the staff and in which mode, and the
 * server records both through CommandBlockHandler.setRidingStaff. The codec writes riding and then
 * mode, and the decoder reads them back in that same order. The receiver checks the sender and
 * then queues the update, passing the values on as received.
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
 * Client ➜ Server.
 */
class SetRidingStaffC2SPacket(
    val riding: Boolean,
    val mode: Int,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<SetRidingStaffC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    companion object {
        private val ID = class_8710.class_9154<SetRidingStaffC2SPacket>(
            class_2960.method_60655("avm_staff", "set_riding_staff")
        )

        private val CODEC = class_9139.method_56438<class_9129, SetRidingStaffC2SPacket>(
            { v, buf -> buf.method_52964(v.riding); buf.method_10804(v.mode) },
            { buf    -> SetRidingStaffC2SPacket(buf.readBoolean(), buf.method_10816()) }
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
                // The sender is checked on the receiving side before queueing, so a non-class_3222
                // sender produces no task at all; the queued lambda reuses this captured player.
                if (player !is class_3222) return@registerReceiver

                ctx.queue {
                    val uuid = player.method_5667()
                    // The UUID, both packet fields and player.field_13995 are handed over
                    // unchanged.
                    CommandBlockHandler.setRidingStaff(
                        uuid,
                        packet.riding,
                        packet.mode,
                        player.field_13995
                    )
                }
            }
        }
    }
}
