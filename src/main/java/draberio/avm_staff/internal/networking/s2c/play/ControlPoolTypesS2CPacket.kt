/*
 * Sends one integer bit mask from the server to a single player, whose client hands it to
 * ClientControlPoolTypes.set. The server builds the packet with the mask and calls sendTo. The
 * receiver that register installs runs the update on the client thread.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.commandblock.ClientControlPoolTypes

/**
 * Server → client: which projectile kinds are in the local player's controlled pool, one bit per
 * ControlSelection ordinal.
 */
class ControlPoolTypesS2CPacket(val mask: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<ControlPoolTypesS2CPacket> = ID

    companion object {
        val ID: class_8710.class_9154<ControlPoolTypesS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "control_pool_types"))

        /**
         * As a varint, a mask below 128 (only the lowest seven bits set) fits in one byte, while a
         * mask with bit 31 set takes five.
         */
        val CODEC: class_9139<class_9129, ControlPoolTypesS2CPacket> = class_9139.method_56438(
            { v, buf -> buf.method_10804(v.mask) },
            { buf -> ControlPoolTypesS2CPacket(buf.method_10816()) }
        )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                context.queue {
                    ClientControlPoolTypes.set(packet.mask)
                }
            }
        }
    }

    fun sendTo(player: class_3222) {
        NetworkManager.sendToPlayer(player, this)
    }
}
