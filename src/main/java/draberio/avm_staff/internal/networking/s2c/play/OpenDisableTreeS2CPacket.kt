/*
 * Tells a client to open the staff disable-tree screen, carrying the server's list of disabled
 * keys. The server sends the list. On the client thread, the receiver builds the screen from that
 * list plus every setting held in the client's own CommandBlockConfig, and shows it on the
 * Abilities tab.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.screen.StaffDisableTreeScreen

/**
 * Opens [StaffDisableTreeScreen] on its Abilities tab with the server's disabled keys; the open
 * half of UpdateDisableTreeC2SPacket. The settings fields are seeded from the client's config.
 */
class OpenDisableTreeS2CPacket(val disabledKeys: List<String>) : class_8710 {

    override fun method_56479(): class_8710.class_9154<OpenDisableTreeS2CPacket> = ID

    companion object {
        val ID: class_8710.class_9154<OpenDisableTreeS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "open_disable_tree"))

        /**
         * The key count goes first as a varint so the decoder knows how many strings follow; an
         * empty list is a single zero byte.
         */
        val CODEC: class_9139<class_9129, OpenDisableTreeS2CPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_10804(v.disabledKeys.size)
                v.disabledKeys.forEach { buf.method_10814(it) }
            },
            { buf ->
                val n = buf.method_10816()
                // List(n) calls the reader n times in index order, so the keys come back in the
                // order they were written.
                OpenDisableTreeS2CPacket(List(n) { buf.method_19772() })
            }
        )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                context.queue {
                    // The keys become a fresh mutable set, so duplicates collapse and edits made
                    // in the screen leave the packet's list untouched.
                    val cfg = CommandBlockConfig
                    // Setting the screen replaces any screen that is already open.
                    class_310.method_1551().method_1507(
                        StaffDisableTreeScreen(
                            packet.disabledKeys.toMutableSet(),
                            cfg.shieldDurabilityEnabled,
                            cfg.shieldMaxDamage,
                            cfg.maxControlledProjectiles,
                            cfg.controlCollectSpeed,
                            cfg.quickChoosePlacement,
                            cfg.quickChooseProjectile,
                            cfg.quickChooseCommands,
                            cfg.showRecentTab,
                            cfg.maxCommandBoxes,
                            cfg.defenseWallMaxDistance,
                            cfg.allowAbilitiesWhileRiding,
                            cfg.controlConsumeArrows,
                            1 // Abilities tab
                        )
                    )
                }
            }
        }
    }
}
