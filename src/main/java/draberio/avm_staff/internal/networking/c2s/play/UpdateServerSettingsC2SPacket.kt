/*
 * Carries twelve server settings from the settings screen to the server, where a player with the
 * required permission level can overwrite the shared configuration with them. The client fills the
 * constructor and calls sendToServer. CODEC writes the fields in a fixed order, and the decoder
 * reads them back in that same order. On the server thread, the receiver checks the permission,
 * clamps each numeric setting, assigns everything to CommandBlockConfig, saves it and confirms in
 * chat.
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

/**
 * Writes the server settings edited in StaffDisableTreeScreen; the reply to
 * OpenServerSettingsS2CPacket.
 */
class UpdateServerSettingsC2SPacket(
    val shieldDurability: Boolean,
    val shieldMaxDamage: Double,
    val maxControlledProjectiles: Int,
    val controlCollectSpeed: Double,
    val quickChoosePlacement: Boolean,
    val quickChooseProjectile: Boolean,
    val quickChooseCommands: Boolean,
    val showRecentTab: Boolean,
    val maxCommandBoxes: Int,
    val defenseWallMaxDistance: Int,
    val allowAbilitiesWhileRiding: Boolean,
    val controlConsumeArrows: Boolean
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<UpdateServerSettingsC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID: class_8710.class_9154<UpdateServerSettingsC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "update_server_settings"))

        /**
         * Booleans and doubles are fixed-size and the three counts are varints; both lambdas list
         * the fields in constructor order.
         */
        val CODEC: class_9139<class_9129, UpdateServerSettingsC2SPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_52964(v.shieldDurability)
                // The writer and reader must stay in lockstep. Swapping two writes of the same
                // type still decodes, but each value silently lands in the other field.
                buf.method_52940(v.shieldMaxDamage)
                // As a varint, a small count takes one byte. A negative count still encodes, as
                // five bytes, and is then clamped on arrival.
                buf.method_10804(v.maxControlledProjectiles)
                buf.method_52940(v.controlCollectSpeed)
                buf.method_52964(v.quickChoosePlacement)
                buf.method_52964(v.quickChooseProjectile)
                buf.method_52964(v.quickChooseCommands)
                buf.method_52964(v.showRecentTab)
                buf.method_10804(v.maxCommandBoxes)
                buf.method_10804(v.defenseWallMaxDistance)
                buf.method_52964(v.allowAbilitiesWhileRiding)
                buf.method_52964(v.controlConsumeArrows)
            },
            { buf ->
                UpdateServerSettingsC2SPacket(
                    buf.readBoolean(), buf.readDouble(), buf.method_10816(), buf.readDouble(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.method_10816(), buf.method_10816(), buf.readBoolean(), buf.readBoolean()
                )
            }
        )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue
                    // Same gate as UpdateDisableTreeC2SPacket: below it nothing changes.
                    if (!player.method_5687(UpdateDisableTreeC2SPacket.REQUIRED_PERMISSION_LEVEL)) {
                        // Passing false shows the refusal in chat rather than on the action bar.
                        player.method_7353(
                            class_2561.method_43470("§7[§6Staff§7] §cNo permission to change server settings."),
                            false,
                        )
                        return@queue
                    }
                    // Each assignment goes straight into the shared config object and takes effect
                    // as soon as its line runs, before save.
                    val cfg = CommandBlockConfig
                    // Numbers are clamped to the same bounds load() uses.
                    cfg.shieldDurabilityEnabled = packet.shieldDurability
                    cfg.shieldMaxDamage = packet.shieldMaxDamage
                        .coerceIn(CommandBlockConfig.MIN_SHIELD_DAMAGE, CommandBlockConfig.MAX_SHIELD_DAMAGE)
                    // The integer counts are widened to Double because the bounds are compared as
                    // doubles. For example, 0 with a larger minimum is raised to that minimum, and
                    // 1000 with a smaller maximum is cut down to it.
                    cfg.maxControlledProjectiles = packet.maxControlledProjectiles.toDouble()
                        .coerceIn(CommandBlockConfig.MIN_CONTROLLED, CommandBlockConfig.MAX_CONTROLLED)
                    cfg.controlCollectSpeed = packet.controlCollectSpeed
                        .coerceIn(CommandBlockConfig.MIN_COLLECT_SPEED, CommandBlockConfig.MAX_COLLECT_SPEED)
                    cfg.quickChoosePlacement = packet.quickChoosePlacement
                    cfg.quickChooseProjectile = packet.quickChooseProjectile
                    cfg.quickChooseCommands = packet.quickChooseCommands
                    cfg.showRecentTab = packet.showRecentTab
                    cfg.maxCommandBoxes = packet.maxCommandBoxes.toDouble()
                        .coerceIn(CommandBlockConfig.MIN_COMMAND_BOXES, CommandBlockConfig.MAX_COMMAND_BOXES)
                    cfg.defenseWallMaxDistance = packet.defenseWallMaxDistance.toDouble()
                        .coerceIn(CommandBlockConfig.MIN_WALL_DISTANCE, CommandBlockConfig.MAX_WALL_DISTANCE)
                    cfg.allowAbilitiesWhileRiding = packet.allowAbilitiesWhileRiding
                    cfg.controlConsumeArrows = packet.controlConsumeArrows
                    // save runs only after every field has been assigned, so what it writes holds
                    // the whole update.
                    cfg.save()

                    player.method_7353(class_2561.method_43470("§7[§6Staff§7] §aServer settings updated."), false)
                }
            }
        }
    }
}
