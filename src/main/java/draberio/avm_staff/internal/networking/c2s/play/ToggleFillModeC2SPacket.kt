/*
 * Switches the sending player's fill between solid placement and air/removal, but only while
 * filling applies. The empty packet travels through a unit codec. On the server thread, the
 * receiver checks the staff in the main hand, its selected ability and the placement mode, in that
 * order. It then toggles the mode and reports the result on the action bar.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_1802
import net.minecraft.class_2561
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

/**
 * Switches the sender's fill between Solid and Air/Remove. Stateless, so one shared object
 * serves as every instance.
 */
object ToggleFillModeC2SPacket : class_8710 {
    val ID = class_8710.class_9154<ToggleFillModeC2SPacket>(
        class_2960.method_60655("avm_staff", "toggle_fill_mode"),
    )

    val CODEC = class_9139.method_56431<class_9129, ToggleFillModeC2SPacket>(ToggleFillModeC2SPacket)

    fun register() {
        NetworkManager.registerReceiver<ToggleFillModeC2SPacket>(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
            context.queue {
                val player = context.player as? class_3222 ?: return@queue

                // Same gate as SetFillPos1C2SPacket: command-block staff, ability 3, FILL mode
                val staffStack = player.method_6047()
                if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return@queue
                // A stack without the selected-ability component counts as ability 1, so it fails
                // the check for 3 on the next line.
                val selectedAbility = staffStack.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1)).selectedAbility
                if (selectedAbility != 3) return@queue
                if (CommandBlockHandler.getPlacementMode(player.method_5667()) != PlacementMode.FILL) return@queue

                // The handler's answer picks the message: true is shown as Air / Remove and false
                // as Solid.
                val remove = CommandBlockHandler.toggleFillMode(player.method_5667())
                // Passing true puts the text on the action bar rather than in chat.
                player.method_7353(
                    class_2561.method_43470("§7[§aFill§7] Mode: §f${if (remove) "Air / Remove" else "Solid"}"),
                    true,
                )
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<ToggleFillModeC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
