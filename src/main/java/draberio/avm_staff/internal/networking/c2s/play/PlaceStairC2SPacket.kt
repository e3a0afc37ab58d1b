/*
 * Places a single stair step for the sender once the server confirms the player is in stair mode.
 * Everything, including the player cast, runs inside the queued task. The main-hand staff must
 * hold one specific item and its selected-ability component must equal 3. Only then does the task
 * hand off to CommandBlockHandler with the player's server world.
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
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Places one stair step for the sending player.
 */
class PlaceStairC2SPacket : class_8710 {

    companion object {
        val ID = class_8710.class_9154<PlaceStairC2SPacket>(
            class_2960.method_60655("avm_staff", "place_stair"),
        )

        /**
         * The encoder does nothing and the decoder builds a new empty instance each time, so the
         * packet carries no payload bytes.
         */
        val CODEC = class_9139.method_56438<class_9129, PlaceStairC2SPacket>(
            { _, _ -> },
            { _ -> PlaceStairC2SPacket() },
        )

        fun register() {
            NetworkManager.registerReceiver<PlaceStairC2SPacket>(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue
                    val staffStack = player.method_6047()
                    if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return@queue
                    // A stack without the component falls back to ability 1, which fails the check
                    // below, so staffs without a selected ability never place stairs.
                    val ability = staffStack.method_57825(
                        DataComponentTypes.SELECTED_ABILITY.get(),
                        AbilityDataComponent(1),
                    ).selectedAbility
                    // Stairs are only placed while the third ability is selected
                    if (ability != 3) return@queue
                    CommandBlockHandler.placeStairStep(player.method_51469(), player)
                }
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<PlaceStairC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)
}
