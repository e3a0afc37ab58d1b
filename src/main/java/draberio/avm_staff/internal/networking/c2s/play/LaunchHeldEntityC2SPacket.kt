/*
 * Empty client-to-server signal that asks the server to launch the sending player's held entity
 * forward through CommandBlockHandler. Senders that are not server players are dropped before
 * anything is queued, and the launch itself runs on the server thread. The object is its own
 * payload, so the unit codec sends no bytes.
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
 * Launches the entity held by the sending player forward.
 */
object LaunchHeldEntityC2SPacket : class_8710 {
    val ID = class_8710.class_9154<LaunchHeldEntityC2SPacket>(
        class_2960.method_60655("avm_staff", "launch_held_entity"),
    )

    val CODEC = class_9139.method_56431<class_9129, LaunchHeldEntityC2SPacket>(LaunchHeldEntityC2SPacket)

    fun register() {
        NetworkManager.registerReceiver<LaunchHeldEntityC2SPacket>(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
            val player = context.player as? class_3222 ?: return@registerReceiver
            context.queue {
                CommandBlockHandler.launchHeldEntityForward(player)
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<LaunchHeldEntityC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
