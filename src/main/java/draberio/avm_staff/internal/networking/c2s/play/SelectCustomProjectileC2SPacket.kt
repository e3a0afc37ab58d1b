package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Sends a string from the client to the server; CommandBlockHandler either stores it for the
 * sender as a custom projectile or clears that setting. The codec writes entityId as a string and
 * reads it back into a new packet. The receiver checks that the sender is a class_3222 inside a
 * queued task, then chooses the handler call based on whether the string is blank. Sending an
 * empty string is how a client clears its selection.
 */
class SelectCustomProjectileC2SPacket(val entityId: String) : class_8710 {
    companion object {
        val ID = class_8710.class_9154<SelectCustomProjectileC2SPacket>(
            class_2960.method_60655("avm_staff", "select_custom_projectile")
        )

        val CODEC: class_9139<class_9129, SelectCustomProjectileC2SPacket> =
            class_9139.method_56438<class_9129, SelectCustomProjectileC2SPacket>(
                { value, buf -> buf.method_10814(value.entityId) },
                { buf -> SelectCustomProjectileC2SPacket(buf.method_19772()) }
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue

                    // isBlank also matches strings made only of whitespace, so a value of three
                    // spaces clears the setting rather than being stored.
                    if (packet.entityId.isBlank()) {
                        CommandBlockHandler.clearCustomProjectile(player.method_5667())
                    } else {
                        // Any non-blank string is passed to the handler unchanged, including
                        // leading or trailing spaces.
                        CommandBlockHandler.setCustomProjectile(player.method_5667(), packet.entityId)
                    }
                }
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<SelectCustomProjectileC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
