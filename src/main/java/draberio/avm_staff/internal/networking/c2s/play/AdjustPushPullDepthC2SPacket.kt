/*
 * Carries a signed push/pull depth change from client to server as a single int. On receipt, the
 * work is queued and senders that are not server players are ignored. The delta is applied under
 * the player's UUID through CommandBlockHandler, and the stored depth is then read back and shown
 * to the player.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class AdjustPushPullDepthC2SPacket(val delta: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdjustPushPullDepthC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID = class_8710.class_9154<AdjustPushPullDepthC2SPacket>(class_2960.method_60655("avm_staff", "adjust_push_pull_depth"))
        /**
         * The encoder and decoder each handle exactly one int, so the payload is just the delta.
         */
        val CODEC: class_9139<class_9129, AdjustPushPullDepthC2SPacket> =
            class_9139.method_56438(
                { pkt, buf -> buf.method_53002(pkt.delta) },
                { buf -> AdjustPushPullDepthC2SPacket(buf.readInt()) }
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S, ID, CODEC
            ) { packet, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue
                    val uuid = player.method_5667()
                    CommandBlockHandler.adjustPushPullDepth(uuid, packet.delta)
                    // Shows the stored result rather than the delta, so the player sees whatever
                    // value CommandBlockHandler actually kept.
                    val newDepth = CommandBlockHandler.getPushPullDepth(uuid)
                    player.method_7353(
                        class_2561.method_43470("§7[§aPush/Pull§7] Depth: §f$newDepth"),
                        true
                    )
                }
            }
        }
    }
}
