/*
 * Lets the client ask the server to set the first corner of a fill region for the sending player.
 * The packet carries no data, so the server acts on its arrival alone. Inside a queued task the
 * server checks the item in the held staff, the selected ability and the player's placement mode.
 * It calls CommandBlockHandler.fillSetPos1 only when every check passes. If any check fails, the
 * task returns and the packet is dropped without a reply.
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
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class SetFillPos1C2SPacket : class_8710 {

    override fun method_56479(): class_8710.class_9154<SetFillPos1C2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        private val ID = class_8710.class_9154<SetFillPos1C2SPacket>(
            class_2960.method_60655("avm_staff", "set_fill_pos1")
        )

        private val CODEC: class_9139<class_9129, SetFillPos1C2SPacket> =
            class_9139.method_56438<class_9129, SetFillPos1C2SPacket>(
                { _, _ -> },
                { _ -> SetFillPos1C2SPacket() }
            )

        fun getID(): class_8710.class_9154<SetFillPos1C2SPacket> = ID
        fun getCODEC(): class_9139<class_9129, SetFillPos1C2SPacket> = CODEC

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                context.queue {
                    val player = context.player
                    if (player !is class_3222) return@queue

                    // Make sure FILL mode + CommandBlock ability are active
                    val staffStack = player.method_6047()
                    // The staff must hold exactly class_1802.field_8866; an empty staff or any
                    // other item ends the task here.
                    if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return@queue
                    // A stack without the SELECTED_ABILITY component is read through the default
                    // AbilityDataComponent(1) instead of failing, so the comparison below always
                    // gets a value.
                    val selectedAbility = staffStack.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1)).selectedAbility
                    if (selectedAbility != 3) return@queue

                    // The placement mode is looked up by the player's UUID, the same key
                    // CommandBlockHandler takes in these packets.
                    val placementMode = CommandBlockHandler.getPlacementMode(player.method_5667())
                    if (placementMode != PlacementMode.FILL) return@queue

                    val level = player.method_51469()
                    // The level comes from the server player, and the third argument is passed as
                    // null.
                    CommandBlockHandler.fillSetPos1(level, player, null)
                }
            }
        }
    }
}
