package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7923
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Adds the block to the sender's favourites, or removes it if already there. The block travels as
 * a raw item-registry id, as in [SelectBlockC2SPacket].
 */
class ToggleFavoriteBlockC2SPacket(val blockId: Int) : class_8710 {
    companion object {
        val ID = class_8710.class_9154<ToggleFavoriteBlockC2SPacket>(
            class_2960.method_60655("avm_staff", "toggle_favorite_block")
        )

        /**
         * The id is a raw item-registry index. It names the same item only while client and server
         * registries agree.
         */
        val CODEC: class_9139<class_9129, ToggleFavoriteBlockC2SPacket> =
            class_9139.method_56434(
                class_9135.field_49675,
                ToggleFavoriteBlockC2SPacket::blockId,
                ::ToggleFavoriteBlockC2SPacket
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue
                    // The lookup runs on the game thread, inside queue, with the id exactly as
                    // sent.
                    val item: class_1792 = class_7923.field_41178.method_10200(packet.blockId)

                    // Any item that is not a block item is ignored with no reply.
                    if (item is class_1747) {
                        // Favourites are keyed by the player's UUID. Sending the same block again
                        // removes it.
                        CommandBlockHandler.toggleFavoriteBlock(player.method_5667(), item)
                    }
                }
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<ToggleFavoriteBlockC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
