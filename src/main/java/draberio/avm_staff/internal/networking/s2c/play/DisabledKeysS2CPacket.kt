package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.server.MinecraftServer
import draberio.avm_staff.commandblock.CommandBlockConfig

/**
 * Server → client: the server's disabled staff keys, which replace the client's copy so
 * StaffTree.isDisabled answers the same on both sides.
 */
class DisabledKeysS2CPacket(val keys: List<String>) : class_8710 {

    override fun method_56479(): class_8710.class_9154<DisabledKeysS2CPacket> = ID

    companion object {
        val ID: class_8710.class_9154<DisabledKeysS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "disabled_keys"))

        val CODEC: class_9139<class_9129, DisabledKeysS2CPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_10804(v.keys.size)
                // The count goes first so the reader knows how many strings follow. An empty list
                // travels as a lone 0.
                v.keys.forEach { buf.method_10814(it) }
            },
            { buf ->
                val n = buf.method_10816()
                // Reads exactly n strings, in the order they were written.
                DisabledKeysS2CPacket(List(n) { buf.method_19772() })
            }
        )

        fun register() {
            // Runs on the client, so only the client's copy of the keys changes.
            NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                context.queue {
                    // A full replacement, never merged with the keys the client had.
                    CommandBlockConfig.disabledStaffKeys.clear()
                    CommandBlockConfig.disabledStaffKeys.addAll(packet.keys)
                }
            }
        }

        /**
         * Both senders snapshot the current keys into the packet, so later changes need a new
         * packet.
         */
        fun sendTo(player: class_3222) {
            NetworkManager.sendToPlayer(player, DisabledKeysS2CPacket(CommandBlockConfig.disabledStaffKeys.toList()))
        }

        /**
         * Sends one snapshot to every player currently online. Call it again after each change to
         * the keys, or clients keep the older set.
         */
        fun broadcast(server: MinecraftServer) {
            NetworkManager.sendToPlayers(
                server.method_3760().method_14571(),
                DisabledKeysS2CPacket(CommandBlockConfig.disabledStaffKeys.toList()),
            )
        }
    }
}
