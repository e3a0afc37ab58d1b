/*
 * Defines a client-to-server packet that carries no data and asks CommandBlockHandler to release
 * the sender's defense wall where it stands. The client calls sendToServer on the singleton. The
 * receiver installed by register drops any sender that is not a class_3222 and queues the handler
 * call.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object ReleaseDefenseWallC2SPacket : class_8710 {
    val ID = class_8710.class_9154<ReleaseDefenseWallC2SPacket>(
        class_2960.method_60655("avm_staff", "release_defense_wall")
    )

    val CODEC: class_9139<class_9129, ReleaseDefenseWallC2SPacket> =
        class_9139.method_56431(ReleaseDefenseWallC2SPacket)

    override fun method_56479() = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    fun register() {
        NetworkManager.registerReceiver(
            NetworkManager.Side.C2S,
            ID,
            CODEC
        ) { packet, context ->
            val player = context.player as? class_3222 ?: return@registerReceiver

            // The handler runs inside context.queue rather than directly in the receiver. A sender
            // that failed the cast above has already been dropped with no reply.
            context.queue {
                CommandBlockHandler.releaseDefenseWallInPlace(player)
            }
        }
    }
}
