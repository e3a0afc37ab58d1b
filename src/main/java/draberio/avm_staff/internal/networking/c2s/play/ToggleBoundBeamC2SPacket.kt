/*
 * Asks the server to flip the sending player's bound beam. The packet carries no data, so a single
 * object is both the message and its only instance. Its unit codec writes nothing and decodes back
 * to that same object. register must run before any client sends it, and the handler is called on
 * the server thread.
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
 * Switches the sender's bound beam on or off. Stateless, so one shared object
 * serves as every instance.
 */
object ToggleBoundBeamC2SPacket : class_8710 {
    val ID = class_8710.class_9154<ToggleBoundBeamC2SPacket>(
        class_2960.method_60655("avm_staff", "toggle_bound_beam"),
    )

    val CODEC = class_9139.method_56431<class_9129, ToggleBoundBeamC2SPacket>(ToggleBoundBeamC2SPacket)

    fun register() {
        NetworkManager.registerReceiver<ToggleBoundBeamC2SPacket>(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
            context.queue {
                val player = context.player as? class_3222 ?: return@queue
                CommandBlockHandler.toggleBoundBeam(player)
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<ToggleBoundBeamC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
