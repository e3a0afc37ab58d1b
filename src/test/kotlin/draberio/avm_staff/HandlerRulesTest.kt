package draberio.avm_staff

import dev.architectury.networking.NetworkManager
import draberio.avm_staff.commandblock.ClientPlacementState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.internal.networking.c2s.play.ChangeStaffAbilityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.CyclePlacementModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1838
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_243
import net.minecraft.class_3965
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Game
import standin.Recorded

/** The command block handler's rules, driven through the staff item, C2S packets, damage and chat commands. */
class HandlerRulesTest {
    private val abilityOff = "That ability is disabled on this server."
    private val modeOff = "That mode is disabled on this server."

    @AfterEach fun restore() {
        CommandBlockConfig.disabledStaffKeys.clear()
        CommandBlockConfig.shieldDurabilityEnabled = false
        CommandBlockConfig.shieldMaxDamage = 20.0
    }

    private fun join(name: String) = Game(name).also { it.holdStaff(); Recorded.clear() }

    private fun select(ability: Int) = NetworkManager.sendToServer(ChangeStaffAbilityC2SPacket(ability))

    private fun Game.use(): class_1269 =
        player.method_6047().method_7909().method_7836(player.method_51469(), player, class_1268.field_5808).method_5467()

    private fun Game.useOn(pos: class_2338): class_1269 = player.method_6047().method_7909().method_7884(
        class_1838(player, class_1268.field_5808, class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false))
    )

    private fun Game.said(text: String) = (Recorded.actionBar + Recorded.messages).count { text in it }

    @Test fun disabledAbilityAndModeAreRefusedOnUse() {
        val game = join("Gatekeeper")
        val uuid = game.player.method_5667()
        select(5)
        CommandBlockConfig.disabledStaffKeys += "shield"
        assertEquals(class_1269.field_5811, game.use())
        assertEquals(1, game.said(abilityOff))
        assertFalse(CommandBlockHandler.isShieldDomeActive(uuid))

        select(1)
        CommandBlockConfig.disabledStaffKeys += "beam"
        Recorded.clear()
        game.use()
        assertEquals(listOf(1, 0), listOf(game.said(abilityOff), game.said(modeOff)))

        select(3)
        NetworkManager.sendToServer(CyclePlacementModeC2SPacket)
        CommandBlockConfig.disabledStaffKeys.clear()
        CommandBlockConfig.disabledStaffKeys += "placement.fill.solid"
        Recorded.clear()
        assertEquals(class_1269.field_5811, game.use())
        assertEquals(listOf(0, 1), listOf(game.said(abilityOff), game.said(modeOff)))

        select(5)
        CommandBlockConfig.disabledStaffKeys.clear()
        assertEquals(class_1269.field_5812, game.use())
        assertTrue(CommandBlockHandler.isShieldDomeActive(uuid))
    }

    @Test fun disabledAbilityAndModeAreRefusedSilentlyOnBlocks() {
        val game = join("Mason")
        val uuid = game.player.method_5667()
        val pos = class_2338(3, 60, 3)
        select(2)
        CommandBlockConfig.disabledStaffKeys += "electrify"
        assertEquals(class_1269.field_5811, game.useOn(pos))
        assertFalse(CommandBlockHandler.isBlockElectrified(pos))
        CommandBlockConfig.disabledStaffKeys.clear()
        game.useOn(pos)
        assertTrue(CommandBlockHandler.isBlockElectrified(pos))

        select(3)
        repeat(4) { NetworkManager.sendToServer(CyclePlacementModeC2SPacket) }
        assertEquals(BlockTrackerMode.SHAPER, CommandBlockHandler.getBlockTrackerMode(uuid))
        game.player.setSneaking(true)
        CommandBlockConfig.disabledStaffKeys += "placement.tracker.shaper.wall"
        Recorded.clear()
        assertEquals(class_1269.field_5811, game.useOn(pos))
        assertEquals(ShaperShape.WALL, CommandBlockHandler.getShaperShape(uuid))
        assertTrue(Recorded.actionBar.isEmpty())
        CommandBlockConfig.disabledStaffKeys.clear()
        assertEquals(class_1269.field_5812, game.useOn(pos))
        assertEquals(ShaperShape.WALL.getNext(), CommandBlockHandler.getShaperShape(uuid))
    }

    @Test fun placementModeCyclesThroughTheTrackerModes() {
        val game = join("Builder")
        select(3)
        val seen = (1..7).map {
            NetworkManager.sendToServer(CyclePlacementModeC2SPacket)
            val mode = ClientPlacementState.placementMode
            if (mode == PlacementMode.BLOCK_TRACKER) ClientPlacementState.blockTrackerMode.name else mode.name
        }
        assertEquals(listOf("FILL", "FLOOR_MAKER", "DEFENSE_WALL", "SHAPER", "SINGLE_BLOCK", "FILL", "FLOOR_MAKER"), seen)
        assertEquals("§7[§aPlacement§7] Mode: §fBlock Tracker (§aFloor Maker)", Recorded.actionBar.last())
        assertEquals(1, game.said("Mode: §fSingle Block"))
    }

    @Test fun undoKeepsThreeAndCoolsDown() {
        val game = join("Undoer")
        val undo = { Recorded.clear(); game.server.executeCommand(game.player, "commandstaff undo"); Recorded.messages.single() }
        assertTrue("Nothing to undo" in undo())
        for (levels in listOf(1, 2, 4, 8)) {
            NetworkManager.sendToServer(ExecuteCommandC2SPacket("xp_levels", 0, 0, true, levels, null))
        }
        assertEquals(15, game.player.experienceLevel)
        assertTrue(undo().endsWith("Undid: §f8 XP levels on Undoer"))
        undo()
        undo()
        assertEquals(1, game.player.experienceLevel)
        assertTrue("Undo on cooldown (" in undo())
        Thread.sleep(5100)
        assertTrue("Nothing to undo" in undo())
        assertEquals(1, game.player.experienceLevel)
    }

    @Test fun shieldAbsorbsDamageUntilItBreaks() {
        val game = join("Bearer")
        val uuid = game.player.method_5667()
        val damage = { amount: Float -> game.player.method_5643(game.player.method_51469().method_48963().generic(), amount) }
        CommandBlockConfig.shieldDurabilityEnabled = true
        CommandBlockConfig.shieldMaxDamage = 10.0
        select(5)
        game.use()
        assertFalse(damage(4f))
        assertFalse(damage(7f))
        assertEquals(20f, game.player.method_6032())
        assertFalse(CommandBlockHandler.isShieldDomeActive(uuid))
        assertEquals(1, game.said("Shattered!"))
        assertTrue(damage(3f))
        assertEquals(17f, game.player.method_6032())
        assertEquals(class_1269.field_5814, game.use())
        assertEquals(1, game.said("Recharging (10s)") + game.said("Recharging (11s)"))
        assertFalse(CommandBlockHandler.isShieldDomeActive(uuid))
    }
}
