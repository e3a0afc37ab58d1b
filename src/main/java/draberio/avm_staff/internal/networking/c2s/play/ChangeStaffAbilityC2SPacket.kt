/*
 * Sends the requested ability number to the server, which writes it into the SELECTED_ABILITY data
 * component of the sender's main-hand stack. The work is queued and skipped for contexts that are
 * not server players and for stacks whose inner staff item is not class_1802.field_8866. No reply
 * is sent back to the client.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent

/**
 * Client → Server: sets the selected Command Staff ability mode (clamped to 1–6)
 * by updating [AbilityDataComponent] on the held staff.
 */
class ChangeStaffAbilityC2SPacket(val newAbility: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ChangeStaffAbilityC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID = class_8710.class_9154<ChangeStaffAbilityC2SPacket>(class_2960.method_60655("avm_staff", "change_staff_ability"))
        /**
         * A single int each way, so the payload is just the requested ability number, unclamped
         * until the server handles it.
         */
        val CODEC: class_9139<class_9129, ChangeStaffAbilityC2SPacket> =
            class_9139.method_56438(
                { pkt, buf -> buf.method_53002(pkt.newAbility) },
                { buf -> ChangeStaffAbilityC2SPacket(buf.readInt()) }
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S, ID, CODEC
            ) { packet, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue
                    val staffStack = player.method_6047()
                    // Checked again on the server when the packet is handled, so a packet that
                    // arrives after the player switched items changes nothing.
                    if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return@queue
                    // Out-of-range requests are pinned to the nearest end: 0 becomes 1, 9 becomes
                    // 6, and 3 is kept as is.
                    staffStack.method_57379(
                        DataComponentTypes.SELECTED_ABILITY.get(),
                        AbilityDataComponent(packet.newAbility.coerceIn(1, 6)),
                    )
                }
            }
        }
    }
}
