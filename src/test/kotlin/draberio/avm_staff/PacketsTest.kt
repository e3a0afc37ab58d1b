/*
 * Tests the mod's networking packets against a game built fresh for each test, whose config folder
 * and world save point into a temporary folder. The server-settings test sends one packet without
 * permission and again at level two, then checks the clamped values in memory and in the saved
 * JSON. It restores the earlier settings afterwards. The other tests check that a server list of
 * disabled keys replaces the client's set, and that toggling the bound beam records or clears a
 * target in ClientBeamState, unless its key is disabled.
 */
package draberio.avm_staff

import com.google.gson.JsonParser
import dev.architectury.networking.NetworkManager
import dev.architectury.platform.Platform
import draberio.avm_staff.commandblock.ClientBeamState
import draberio.avm_staff.commandblock.CommandBlockConfig as Cfg
import draberio.avm_staff.internal.networking.c2s.play.*
import draberio.avm_staff.internal.networking.s2c.play.DisabledKeysS2CPacket
import net.minecraft.class_1299
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Game
import standin.Recorded
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText

class PacketsTest {
    @TempDir lateinit var dir: Path
    private lateinit var game: Game

    @BeforeEach fun join() {
        Platform.configFolder = dir
        System.setProperty("standin.saveDir", dir.resolve("world").toString())
        game = Game("Packets")
        game.holdStaff()
        // Starts the log empty, so Recorded.messages.last() holds the reply to this test's own
        // send.
        Recorded.clear()
    }

    /**
     * disabledStaffKeys lives in shared config, so it is cleared after each test; otherwise a key
     * added by one test would change the next.
     */
    @AfterEach fun reset() = Cfg.disabledStaffKeys.clear()

    /**
     * Copies the live config into a packet in constructor order. maxControlledProjectiles,
     * maxCommandBoxes and defenseWallMaxDistance are held as doubles and go in as Int.
     */
    private fun settingsNow() = UpdateServerSettingsC2SPacket(
        Cfg.shieldDurabilityEnabled, Cfg.shieldMaxDamage, Cfg.maxControlledProjectiles.toInt(), Cfg.controlCollectSpeed,
        Cfg.quickChoosePlacement, Cfg.quickChooseProjectile, Cfg.quickChooseCommands, Cfg.showRecentTab,
        Cfg.maxCommandBoxes.toInt(), Cfg.defenseWallMaxDistance.toInt(), Cfg.allowAbilitiesWhileRiding, Cfg.controlConsumeArrows
    )

    @Test fun serverSettingsNeedLevelTwoThenAreClampedAndSaved() {
        val before = settingsNow()
        val file = dir.resolve("avm_staff_commandblock.json")
        // Flips several booleans so each one can be seen to apply, and sends out-of-range numbers
        // (1000 damage, 1 projectile, 100 boxes) that the server must clamp.
        val sent = UpdateServerSettingsC2SPacket(
            !before.shieldDurability, 1000.0, 1, 0.7, !before.quickChoosePlacement, before.quickChooseProjectile,
            !before.quickChooseCommands, before.showRecentTab, 100, 12, !before.allowAbilitiesWhileRiding, before.controlConsumeArrows
        )
        sent.sendToServer()
        // Without permission the reply says so, and neither the config nor the file changes.
        assertTrue("No permission" in Recorded.messages.last())
        assertEquals(before.maxCommandBoxes.toDouble(), Cfg.maxCommandBoxes)
        assertEquals(before.shieldDurability, Cfg.shieldDurabilityEnabled)
        assertFalse(Files.exists(file))

        game.player.setPermissionLevel(2)
        try {
            sent.sendToServer()
            assertTrue("updated" in Recorded.messages.last())
            // Clamping worked through: shieldMaxDamage 1000 becomes 200, projectiles 1 becomes 5
            // and boxes 100 become 40. The values 0.7 and 12 pass unchanged.
            assertEquals(listOf(200.0, 5.0, 0.7, 40.0, 12.0), listOf(Cfg.shieldMaxDamage, Cfg.maxControlledProjectiles,
                Cfg.controlCollectSpeed, Cfg.maxCommandBoxes, Cfg.defenseWallMaxDistance))
            assertEquals(
                listOf(sent.shieldDurability, sent.quickChoosePlacement, sent.quickChooseProjectile, sent.quickChooseCommands,
                    sent.showRecentTab, sent.allowAbilitiesWhileRiding, sent.controlConsumeArrows),
                listOf(Cfg.shieldDurabilityEnabled, Cfg.quickChoosePlacement, Cfg.quickChooseProjectile, Cfg.quickChooseCommands,
                    Cfg.showRecentTab, Cfg.allowAbilitiesWhileRiding, Cfg.controlConsumeArrows)
            )
            // The saved file holds the clamped value (40.0), not the 100 that was sent.
            val saved = JsonParser.parseString(file.readText()).asJsonObject
            assertEquals(40.0, saved["maxCommandBoxes"].asDouble)
            assertEquals(sent.allowAbilitiesWhileRiding, saved["allowAbilitiesWhileRiding"].asBoolean)
        } finally {
            // Sends the snapshot back even when an assertion fails. The player still has level
            // two, so the restore is accepted and later tests see the earlier config.
            before.sendToServer()
        }
    }

    @Test fun disabledKeysReplaceTheClientsKeys() {
        // "shield" is added first so the check can prove the packet replaces the set rather than
        // merging into it.
        Cfg.disabledStaffKeys += "shield"
        NetworkManager.sendToPlayer(game.player, DisabledKeysS2CPacket(listOf("beam.bound", "cmd.custom")))
        assertEquals(setOf("beam.bound", "cmd.custom"), Cfg.disabledStaffKeys)
    }

    @Test fun boundBeamGrabReachesClientBeamState() {
        val world = game.player.method_51469()
        val pig = class_1299.PIG.method_5883(world)
        pig.method_5808(0.5, 64.0, 4.5, 0f, 0f)
        world.method_8649(pig)
        val uuid = game.player.method_5667()
        // With "beam.bound" disabled the toggle does nothing. After clearing it, the first toggle
        // targets the pig and the second releases it.
        Cfg.disabledStaffKeys += "beam.bound"
        ToggleBoundBeamC2SPacket.sendToServer()
        assertNull(ClientBeamState.target(uuid))
        Cfg.disabledStaffKeys.clear()
        ToggleBoundBeamC2SPacket.sendToServer()
        assertEquals(pig.method_5628(), ClientBeamState.target(uuid))
        ToggleBoundBeamC2SPacket.sendToServer()
        assertNull(ClientBeamState.target(uuid))
    }
}
