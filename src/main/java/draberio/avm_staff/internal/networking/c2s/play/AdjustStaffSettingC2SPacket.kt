/*
 * Sends one numeric adjustment for a per-player Command Staff setting from client to server. The
 * server queues the work, then routes the setting id to a CommandBlockHandler adjuster keyed by
 * the sender's UUID. The adjustment only happens when the ability of the held staff matches that
 * setting. Ids outside the five constants match no branch and are dropped.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Generic adjuster for per-player Command Staff settings.
 * The [setting] int identifies which value to change; the server maps it to the right handler.
 */
class AdjustStaffSettingC2SPacket(val setting: Int, val delta: Double) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdjustStaffSettingC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        /**
         * Each setting is accepted under only one ability number: beam distance under 1, dome
         * radius under 5, projectile distance under 4, and wall distance and stair steps both
         * under 3.
         */
        const val SETTING_BEAM_DISTANCE = 0
        const val SETTING_DOME_RADIUS = 1
        const val SETTING_PROJECTILE_DISTANCE = 2
        const val SETTING_WALL_DISTANCE = 3
        const val SETTING_STAIR_STEPS = 4

        val ID = class_8710.class_9154<AdjustStaffSettingC2SPacket>(class_2960.method_60655("avm_staff", "adjust_staff_setting"))

        val CODEC: class_9139<class_9129, AdjustStaffSettingC2SPacket> =
            class_9139.method_56438(
                { pkt, buf ->
                    buf.method_10804(pkt.setting)
                    // The decoder reads the fields in this order too, setting first and then the
                    // double delta. Changing one side alone would misread every packet.
                    buf.method_52940(pkt.delta)
                },
                { buf -> AdjustStaffSettingC2SPacket(buf.method_10816(), buf.readDouble()) }
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S, ID, CODEC
            ) { packet, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue
                    when (packet.setting) {
                        SETTING_BEAM_DISTANCE -> {
                            // A mismatched ability drops the packet silently, so a client whose
                            // staff has switched ability cannot change another ability's value.
                            if (CommandBlockHandler.heldStaffAbility(player) == 1) {
                                CommandBlockHandler.adjustBeamDistance(player.method_5667(), packet.delta)
                            }
                        }
                        SETTING_DOME_RADIUS -> {
                            if (CommandBlockHandler.heldStaffAbility(player) == 5) {
                                CommandBlockHandler.adjustDomeRadius(player.method_5667(), packet.delta)
                            }
                        }
                        SETTING_PROJECTILE_DISTANCE -> {
                            if (CommandBlockHandler.heldStaffAbility(player) == 4) {
                                CommandBlockHandler.adjustProjectileThrow(player.method_5667(), packet.delta)
                            }
                        }
                        SETTING_WALL_DISTANCE -> {
                            if (CommandBlockHandler.heldStaffAbility(player) == 3) {
                                CommandBlockHandler.adjustDefenseWallDistance(player.method_5667(), packet.delta)
                            }
                        }
                        SETTING_STAIR_STEPS -> {
                            if (CommandBlockHandler.heldStaffAbility(player) == 3) {
                                // Stair steps are whole numbers, and toInt truncates toward zero:
                                // a delta of 1.9 becomes 1, and −0.7 becomes 0.
                                CommandBlockHandler.adjustShaperStairSteps(player.method_5667(), packet.delta.toInt())
                            }
                        }
                    }
                }
            }
        }
    }
}
