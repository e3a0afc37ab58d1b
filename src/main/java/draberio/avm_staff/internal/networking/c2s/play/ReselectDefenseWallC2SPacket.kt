/*
 * Client-to-server signal with no data that makes the server call
 * CommandBlockHandler.reselectDefenseWall for the sender. It follows the same pattern as the
 * release packet. The client sends a singleton through sendToServer. The receiver installed by
 * register drops any sender that is not a class_3222 and queues the handler call.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object ReselectDefenseWallC2SPacket : class_8710 {
    val ID = class_8710.class_9154<ReselectDefenseWallC2SPacket>(
        class_2960.method_60655("avm_staff", "reselect_defense_wall")
    )

    val CODEC: class_9139<class_9129, ReselectDefenseWallC2SPacket> =
        class_9139.method_56431(ReselectDefenseWallC2SPacket)

    override fun method_56479() = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    fun register() {
        NetworkManager.registerReceiver(
            NetworkManager.Side.C2S,
            ID,
            CODEC
        ) { _, context ->
            val player = context.player as? class_3222 ?: return@registerReceiver

            context.queue {
                // Unlike the release handler, this call receives two values read from the player
                // (method_5667 and method_51469) rather than the player object itself.
                CommandBlockHandler.reselectDefenseWall(player.method_5667(), player.method_51469())
            }
        }
    }
}
