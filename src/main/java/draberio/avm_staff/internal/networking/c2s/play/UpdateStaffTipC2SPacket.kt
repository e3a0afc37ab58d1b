/*
 * Sends the world position where the client draws the staff tip, as three doubles, for the server
 * to remember per player. The client builds it from the tip's coordinates and calls sendToServer.
 * The server-side receiver stores the point together with the current world time, so later reads
 * can tell how old it is.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Reports where the sender's client draws the staff tip, so server effects can start there.
 */
class UpdateStaffTipC2SPacket(
    val x: Double,
    val y: Double,
    val z: Double
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<UpdateStaffTipC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID = class_8710.class_9154<UpdateStaffTipC2SPacket>(
            class_2960.method_60655("avm_staff", "update_staff_tip")
        )

        /**
         * The coordinates go in x, y, z order at eight bytes each, making 24 bytes of payload.
         */
        val CODEC: class_9139<class_9129, UpdateStaffTipC2SPacket> =
            class_9139.method_56438(
                { v, buf -> buf.method_52940(v.x); buf.method_52940(v.y); buf.method_52940(v.z) },
                { buf -> UpdateStaffTipC2SPacket(buf.readDouble(), buf.readDouble(), buf.readDouble()) }
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                context.queue {
                    // Senders that are not server players are ignored; the tip is stored under the
                    // player's UUID.
                    val player = context.player as? class_3222 ?: return@queue
                    // Stamped with the world time in ticks, which getKnownStaffTip compares to
                    // expire the tip.
                    CommandBlockHandler.setKnownStaffTip(
                        player.method_5667(),
                        class_243(packet.x, packet.y, packet.z),
                        player.method_51469().method_8510(),
                    )
                }
            }
        }
    }
}
