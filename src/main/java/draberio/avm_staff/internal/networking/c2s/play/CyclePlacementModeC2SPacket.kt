/*
 * Handles a client request to cycle the sender's placement mode, then reports the new state in two
 * ways. It shows an action-bar message with the new mode label. For server-side players it also
 * sends a PlacementStateS2CPacket with the ordinals of both the placement mode and the block
 * tracker mode, so the client can mirror the server. Because the object has no fields, the object
 * itself is the payload and the unit codec simply returns it.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.networking.s2c.play.PlacementStateS2CPacket
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object CyclePlacementModeC2SPacket : class_8710 {
    val ID = class_8710.class_9154<CyclePlacementModeC2SPacket>(
        class_2960.method_60655("avm_staff", "cycle_placement_mode"),
    )

    val CODEC = class_9139.method_56431<class_9129, CyclePlacementModeC2SPacket>(CyclePlacementModeC2SPacket)

    fun register() {
        NetworkManager.registerReceiver<CyclePlacementModeC2SPacket>(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
            val player = context.player
            context.queue {
                CommandBlockHandler.cyclePlacementMode(player.method_5667())
                // Passing true shows the text above the hotbar rather than in chat; the label is
                // read after cycling, so it names the new mode.
                player.method_7353(
                    class_2561.method_43470("§7[§aPlacement§7] Mode: §f${CommandBlockHandler.getPlacementModeLabel(player.method_5667())}"),
                    true,
                )
                (player as? class_3222)?.let { sp ->
                    PlacementStateS2CPacket(
                        CommandBlockHandler.getPlacementMode(sp.method_5667()).ordinal,
                        CommandBlockHandler.getBlockTrackerMode(sp.method_5667()).ordinal,
                    ).sendTo(sp)
                }
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<CyclePlacementModeC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
