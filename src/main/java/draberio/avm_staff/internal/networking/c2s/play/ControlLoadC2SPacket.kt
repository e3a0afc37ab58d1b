/*
 * Asks the server to load one projectile into the sender's controlled pool. The packet carries no
 * fields. The receiver queues CommandBlockHandler.loadControlledProjectile on the server thread
 * for the sending server player and ignores any other sender.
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
 * Loads one projectile from the sender's controlled pool. Stateless, so one shared object
 * serves as every instance.
 */
object ControlLoadC2SPacket : class_8710 {
    val ID = class_8710.class_9154<ControlLoadC2SPacket>(
        class_2960.method_60655("avm_staff", "control_load"),
    )

    /**
     * A unit codec: encoding writes no bytes, and decoding always returns this same object.
     */
    val CODEC = class_9139.method_56431<class_9129, ControlLoadC2SPacket>(ControlLoadC2SPacket)

    fun register() {
        NetworkManager.registerReceiver<ControlLoadC2SPacket>(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
            context.queue {
                val player = context.player as? class_3222 ?: return@queue
                CommandBlockHandler.loadControlledProjectile(player)
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<ControlLoadC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
