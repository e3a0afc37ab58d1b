/*
 * Sends one player their placement mode and block-tracker mode, and the client stores the matching
 * enum values in ClientPlacementState. Each mode travels as an index into its enum's values(), so
 * the server and client enum orders must match.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.commandblock.ClientPlacementState
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode

/**
 * Server → client: sync the local player's placement and block-tracker modes.
 */
class PlacementStateS2CPacket(
    val placement: Int,
    val blockTracker: Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<PlacementStateS2CPacket> = ID

    companion object {
        /**
         * The sender and receiver must both use this id built from avm_staff and placement_state.
         */
        val ID: class_8710.class_9154<PlacementStateS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "placement_state"))

        /**
         * Placement is written first and read first, because Kotlin evaluates the constructor
         * arguments left to right and that keeps the two reads aligned with the writer.
         */
        val CODEC: class_9139<class_9129, PlacementStateS2CPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_10804(v.placement)
                buf.method_10804(v.blockTracker)
            },
            { buf -> PlacementStateS2CPacket(buf.method_10816(), buf.method_10816()) }
        )

        fun register() {
            // The lookup runs inside the queued task; an index of -1, or one past the last entry,
            // yields SINGLE_BLOCK or FLOOR_MAKER instead of throwing.
            NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                context.queue {
                    // out-of-range ordinals fall back to the default modes
                    val placement = PlacementMode.values()
                        .getOrElse(packet.placement) { PlacementMode.SINGLE_BLOCK }
                    val blockTracker = BlockTrackerMode.values()
                        .getOrElse(packet.blockTracker) { BlockTrackerMode.FLOOR_MAKER }
                    // Both resolved modes are stored together in a single call.
                    ClientPlacementState.set(placement, blockTracker)
                }
            }
        }
    }

    /**
     * Only the given player's client receives its modes.
     */
    fun sendTo(player: class_3222) {
        NetworkManager.sendToPlayer(player, this)
    }
}
