/*
 * Carries a client's confirmation of a structure preview to the server, where the structure is
 * placed. The encoder writes the name and the three corner ints, and the decoder reads them back
 * in the same order. On receipt, the handler queues its work on the server thread. There it
 * requires a server player holding the command-block staff, with ability 6 and the structure_load
 * node enabled. It then hands the name and corner to ExecuteCommandC2SPacket.placeStructure, which
 * looks the template up again by name.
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
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Confirms a structure preview: the structure [name] (as the server named it in
 * StartStructurePreviewS2CPacket) with its minimum corner at [x], [y], [z].
 */
class ConfirmStructurePlacementC2SPacket(
    val name: String,
    val x: Int,
    val y: Int,
    val z: Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<ConfirmStructurePlacementC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        /**
         * The channel identifier; the receiver in register is bound to this same id and CODEC.
         */
        val ID = class_8710.class_9154<ConfirmStructurePlacementC2SPacket>(
            class_2960.method_60655("avm_staff", "confirm_structure_placement")
        )

        val CODEC: class_9139<class_9129, ConfirmStructurePlacementC2SPacket> =
            class_9139.method_56438(
                { v, buf ->
                    buf.method_10814(v.name)
                    // Each coordinate takes a fixed four bytes in x, y, z order, matching the
                    // three readInt calls of the decoder, so the two sides must change together.
                    buf.method_53002(v.x)
                    buf.method_53002(v.y)
                    buf.method_53002(v.z)
                },
                { buf -> ConfirmStructurePlacementC2SPacket(buf.method_19772(), buf.readInt(), buf.readInt(), buf.readInt()) }
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                context.queue {
                    // A sender that is not a server player ends the queued task with no effect.
                    val player = context.player as? class_3222 ?: return@queue
                    // Placing needs the command-block staff in the main hand, the Commands ability
                    // and the structure command enabled.
                    if (StaffUtil.getItemInStaff(player.method_6047()) != class_1802.field_8866) return@queue
                    // Unlike ExecuteCommandC2SPacket, these checks fail silently, with no message
                    // to the player.
                    if (CommandBlockHandler.isAbilityDisabled(6)) return@queue
                    if (StaffTree.isDisabled(StaffTree.commandKey("structure", "structure_load"))) return@queue
                    ExecuteCommandC2SPacket.placeStructure(player, packet.name, packet.x, packet.y, packet.z)
                }
            }
        }
    }
}
