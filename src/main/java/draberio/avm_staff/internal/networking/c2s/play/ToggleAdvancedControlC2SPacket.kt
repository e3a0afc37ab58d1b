/*
 * Carries one boolean from client to server that turns the sending player's advanced projectile
 * control on or off. The client builds the packet and calls sendToServer, and CODEC serializes it.
 * The receiver that register installs applies it on the server thread, keyed by the player's UUID.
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
 * Turns the sender's advanced projectile control on or off.
 */
class ToggleAdvancedControlC2SPacket(val enabled: Boolean) : class_8710 {

    override fun method_56479(): class_8710.class_9154<ToggleAdvancedControlC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID = class_8710.class_9154<ToggleAdvancedControlC2SPacket>(
            class_2960.method_60655("avm_staff", "toggle_advanced_control")
        )

        /**
         * The flag is written as a single boolean and read back from the same position, so the
         * writer and reader must change together.
         */
        val CODEC: class_9139<class_9129, ToggleAdvancedControlC2SPacket> =
            class_9139.method_56438(
                { packet, buf -> buf.method_52964(packet.enabled) },
                { buf -> ToggleAdvancedControlC2SPacket(buf.readBoolean()) }
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                context.queue {
                    // Only a server-side player has a UUID to key the setting by; any other sender
                    // is dropped with no effect.
                    val player = context.player as? class_3222 ?: return@queue
                    CommandBlockHandler.setAdvancedControl(player.method_5667(), packet.enabled)
                }
            }
        }
    }
}
