/*
 * Carries the server's staff settings and the disabled node keys to one player and, on arrival,
 * opens a new StaffDisableTreeScreen filled from them. The server builds an instance and calls
 * sendTo. The codec turns the fields into bytes in a fixed order and rebuilds an equal instance on
 * the client. The receiver installed by register then hands every value to the screen, so that
 * receiver only handles these packets once register has run.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.screen.StaffDisableTreeScreen

/**
 * Opens [StaffDisableTreeScreen] on the client with the server's current
 * settings and the set of globally disabled node keys.
 */
class OpenServerSettingsS2CPacket(
    val shieldDurability: Boolean,
    val shieldMaxDamage: Double,
    val maxControlledProjectiles: Double,
    val controlCollectSpeed: Double,
    val quickChoosePlacement: Boolean,
    val quickChooseProjectile: Boolean,
    val quickChooseCommands: Boolean,
    val showRecentTab: Boolean,
    val maxCommandBoxes: Double,
    val defenseWallMaxDistance: Double,
    val allowAbilitiesWhileRiding: Boolean,
    val controlConsumeArrows: Boolean,
    /** Keys of the disabled nodes */
    val disabledKeys: List<String>,
    val initialTab: Int
) : class_8710 {

    /**
     * Returns the shared ID, so the network layer matches this packet to the CODEC and receiver
     * registered under that same id.
     */
    override fun method_56479(): class_8710.class_9154<OpenServerSettingsS2CPacket> = ID

    companion object {
        /**
         * The id joins the avm_staff namespace with open_server_settings, and the sending and
         * receiving sides must use this exact value.
         */
        val ID: class_8710.class_9154<OpenServerSettingsS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "open_server_settings"))

        /**
         * The writer and the reader must take fields in the same order and with matching kinds:
         * twelve settings, then a count followed by that many keys, then the tab. Changing the
         * order or adding a field on one side only would shift every later read.
         */
        val CODEC: class_9139<class_9129, OpenServerSettingsS2CPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_52964(v.shieldDurability)
                buf.method_52940(v.shieldMaxDamage)
                buf.method_52940(v.maxControlledProjectiles)
                buf.method_52940(v.controlCollectSpeed)
                buf.method_52964(v.quickChoosePlacement)
                buf.method_52964(v.quickChooseProjectile)
                buf.method_52964(v.quickChooseCommands)
                buf.method_52964(v.showRecentTab)
                buf.method_52940(v.maxCommandBoxes)
                buf.method_52940(v.defenseWallMaxDistance)
                buf.method_52964(v.allowAbilitiesWhileRiding)
                buf.method_52964(v.controlConsumeArrows)
                // The list goes out as its size followed by each key, so the reader knows how many
                // strings follow; an empty list writes a count of 0 and no strings.
                buf.method_10804(v.disabledKeys.size)
                for (k in v.disabledKeys) buf.method_10814(k)
                buf.method_10804(v.initialTab)
            },
            { buf ->
                val shieldDurability = buf.readBoolean()
                val shieldMaxDamage = buf.readDouble()
                val maxControlledProjectiles = buf.readDouble()
                val controlCollectSpeed = buf.readDouble()
                val quickChoosePlacement = buf.readBoolean()
                val quickChooseProjectile = buf.readBoolean()
                val quickChooseCommands = buf.readBoolean()
                val showRecentTab = buf.readBoolean()
                val maxCommandBoxes = buf.readDouble()
                val defenseWallMaxDistance = buf.readDouble()
                val allowAbilitiesWhileRiding = buf.readBoolean()
                val controlConsumeArrows = buf.readBoolean()
                // Reads the count written ahead of the keys and sizes the list to it, so for keys
                // [a, b] it reads 2 and then exactly two strings.
                val n = buf.method_10816()
                val keys = ArrayList<String>(n)
                repeat(n) { keys.add(buf.method_19772()) }
                // The tab index is read last because it was written after the keys.
                val initialTab = buf.method_10816()
                OpenServerSettingsS2CPacket(
                    shieldDurability, shieldMaxDamage, maxControlledProjectiles,
                    controlCollectSpeed, quickChoosePlacement, quickChooseProjectile,
                    quickChooseCommands, showRecentTab, maxCommandBoxes,
                    defenseWallMaxDistance, allowAbilitiesWhileRiding, controlConsumeArrows,
                    keys, initialTab
                )
            }
        )

        fun register() {
            // Opening is deferred through context.queue, so it runs as a queued client task rather
            // than inside the receive callback; toMutableSet gives the screen its own set that it
            // can change, and any duplicate keys collapse into one entry.
            NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                context.queue {
                    // fresh instance every time so the screen re-inits from
                    // the latest server state
                    class_310.method_1551().method_1507(
                        StaffDisableTreeScreen(
                            packet.disabledKeys.toMutableSet(),
                            packet.shieldDurability,
                            packet.shieldMaxDamage,
                            packet.maxControlledProjectiles,
                            packet.controlCollectSpeed,
                            packet.quickChoosePlacement,
                            packet.quickChooseProjectile,
                            packet.quickChooseCommands,
                            packet.showRecentTab,
                            packet.maxCommandBoxes,
                            packet.defenseWallMaxDistance,
                            packet.allowAbilitiesWhileRiding,
                            packet.controlConsumeArrows,
                            packet.initialTab
                        )
                    )
                }
            }
        }
    }

    /**
     * Sends to this one player only, whose client then opens the screen.
     */
    fun sendTo(player: class_3222) {
        NetworkManager.sendToPlayer(player, this)
    }
}
