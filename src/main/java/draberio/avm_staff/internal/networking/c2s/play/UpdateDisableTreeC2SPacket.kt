/*
 * Lets a client replace the server-wide set of disabled staff keys. The client sends the full list
 * as a VarInt count followed by that many strings. On the game thread, the server checks the
 * sender's permission level and overwrites CommandBlockConfig.disabledStaffKeys. It then saves the
 * result with WorldDisableStore, broadcasts the new keys through DisabledKeysS2CPacket and reports
 * the count in chat.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.WorldDisableStore
import draberio.avm_staff.internal.networking.s2c.play.DisabledKeysS2CPacket

class UpdateDisableTreeC2SPacket(
    val disabled: List<String>,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<UpdateDisableTreeC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID: class_8710.class_9154<UpdateDisableTreeC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "update_disable_tree"))

        /**
         * Senders below level 2 get a chat refusal, and the stored keys stay untouched.
         */
        const val REQUIRED_PERMISSION_LEVEL = 2

        val CODEC: class_9139<class_9129, UpdateDisableTreeC2SPacket> =
            class_9139.method_56438(
                { v, buf ->
                    buf.method_10804(v.disabled.size)
                    v.disabled.forEach { buf.method_10814(it) }
                },
                { buf ->
                    val n = buf.method_10816()
                    // Preallocation is capped by the readable bytes, so a count of 1,000,000 with
                    // 20 bytes left reserves 20 slots and a negative count reserves none. The loop
                    // still reads n strings, so a count above the strings present makes a read
                    // fail.
                    val list = ArrayList<String>(n.coerceIn(0, buf.readableBytes()))
                    repeat(n) { list.add(buf.method_19772()) }
                    UpdateDisableTreeC2SPacket(list)
                }
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue
                    if (!player.method_5687(REQUIRED_PERMISSION_LEVEL)) {
                        player.method_7353(
                            class_2561.method_43470("§7[§6Staff§7] §cNo permission to change disabled features."),
                            false,
                        )
                        return@queue
                    }
                    val cfg = CommandBlockConfig
                    // Clearing before adding makes each packet a full replacement rather than a
                    // merge; an empty list leaves no keys disabled.
                    cfg.disabledStaffKeys.clear()
                    cfg.disabledStaffKeys.addAll(packet.disabled)

                    val server = player.field_13995
                    // Saving and broadcasting happen only when the player has a server reference,
                    // while the confirmation below is sent either way.
                    if (server != null) {
                        WorldDisableStore.save(server)
                        DisabledKeysS2CPacket.broadcast(server)
                    }

                    player.method_7353(
                        class_2561.method_43470(
                            "§7[§6Staff§7] §aDisabled features updated §8(${packet.disabled.size} off)."
                        ),
                        false,
                    )
                }
            }
        }
    }
}
