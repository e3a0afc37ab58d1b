/*
 * Tells the server to push the sending player's defense wall, passing only the player's UUID to
 * CommandBlockHandler on the server thread. Senders that are not server players are ignored before
 * queuing. Because the payload has no data, the unit codec returns the singleton object for every
 * decode.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object PushDefenseWallC2SPacket : class_8710 {
    val ID = class_8710.class_9154<PushDefenseWallC2SPacket>(
        class_2960.method_60655("avm_staff", "push_defense_wall"),
    )

    val CODEC = class_9139.method_56431<class_9129, PushDefenseWallC2SPacket>(PushDefenseWallC2SPacket)

    fun register() {
        NetworkManager.registerReceiver<PushDefenseWallC2SPacket>(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
            val player = context.player as? class_3222 ?: return@registerReceiver
            context.queue {
                CommandBlockHandler.pushDefenseWall(player.method_5667())
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<PushDefenseWallC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
