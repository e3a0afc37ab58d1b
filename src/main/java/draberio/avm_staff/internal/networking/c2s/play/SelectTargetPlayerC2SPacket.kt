package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import java.util.UUID

/**
 * Sent by the client to select a target player; the server stores the choice
 * per player.
 */
class SelectTargetPlayerC2SPacket(private val targetUuid: UUID) : class_8710 {

    override fun method_56479(): class_8710.class_9154<SelectTargetPlayerC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        /**
         * Selected target player UUID, keyed by the selecting player's UUID
         */
        private val selectedTargets = mutableMapOf<UUID, UUID>()

        private val ID = class_8710.class_9154<SelectTargetPlayerC2SPacket>(
            class_2960.method_60655("avm_staff", "select_target_player")
        )

        /**
         * The UUID is the whole payload. The write and read calls must stay paired so both sides
         * agree on its encoding.
         */
        private val CODEC: class_9139<class_9129, SelectTargetPlayerC2SPacket> =
            class_9139.method_56438<class_9129, SelectTargetPlayerC2SPacket>(
                { packet, buf ->
                    buf.method_10797(packet.targetUuid)
                },
                { buf ->
                    SelectTargetPlayerC2SPacket(buf.method_10790())
                }
            )

        fun getID(): class_8710.class_9154<SelectTargetPlayerC2SPacket> = ID
        fun getCODEC(): class_9139<class_9129, SelectTargetPlayerC2SPacket> = CODEC

        /**
         * Gets the currently selected target player for a user
         */
        fun getSelectedTarget(playerUuid: UUID): UUID? {
            // Returns null when the player has never selected a target.
            return selectedTargets[playerUuid]
        }

        /**
         * Sets the selected target player for a user
         */
        fun setSelectedTarget(playerUuid: UUID, targetUuid: UUID) {
            // Has the same effect as receiving the packet: any earlier selection for this player
            // is replaced.
            selectedTargets[playerUuid] = targetUuid
        }

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                context.queue {
                    val player = context.player
                    if (player !is class_3222) return@queue
                    
                    // Store the selected target player
                    selectedTargets[player.method_5667()] = packet.targetUuid
                }
            }
        }
    }
}
