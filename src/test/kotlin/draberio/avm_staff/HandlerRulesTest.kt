/*
 * Checks rules that CommandBlockHandler keeps when the staff is used on a block and when casts are
 * undone. Each Game joins holding the staff with Recorded cleared, and select sends the ability
 * index in a ChangeStaffAbilityC2SPacket. useOn calls the held item's method_7884 with a context
 * aimed at the upper face of pos and returns the result for comparison. restore empties
 * CommandBlockConfig.disabledStaffKeys after each test, so a disabled key set in one test does not
 * refuse uses in the next.
 */
package draberio.avm_staff

import dev.architectury.networking.NetworkManager
import draberio.avm_staff.commandblock.CommandBlockConfig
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
    @AfterEach fun restore() {
        CommandBlockConfig.disabledStaffKeys.clear()
    }

    private fun join(name: String) = Game(name).also { it.holdStaff(); Recorded.clear() }

    private fun select(ability: Int) = NetworkManager.sendToServer(ChangeStaffAbilityC2SPacket(ability))

    private fun Game.useOn(pos: class_2338): class_1269 = player.method_6047().method_7909().method_7884(
        class_1838(player, class_1268.field_5808, class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false))
    )

    @Test fun disabledAbilityAndModeAreRefusedSilentlyOnBlocks() {
        val game = join("Mason")
        val uuid = game.player.method_5667()
        val pos = class_2338(3, 60, 3)
        select(2)
        CommandBlockConfig.disabledStaffKeys += "electrify"
        // With electrify disabled, the use returns field_5811 and leaves the block unelectrified;
        // after the key is cleared, the same use electrifies it.
        assertEquals(class_1269.field_5811, game.useOn(pos))
        assertFalse(CommandBlockHandler.isBlockElectrified(pos))
        CommandBlockConfig.disabledStaffKeys.clear()
        game.useOn(pos)
        assertTrue(CommandBlockHandler.isBlockElectrified(pos))

        select(3)
        // Four cycle packets from the starting mode must land on SHAPER.
        repeat(4) { NetworkManager.sendToServer(CyclePlacementModeC2SPacket) }
        assertEquals(BlockTrackerMode.SHAPER, CommandBlockHandler.getBlockTrackerMode(uuid))
        game.player.setSneaking(true)
        CommandBlockConfig.disabledStaffKeys += "placement.tracker.shaper.wall"
        Recorded.clear()
        // With the wall shape disabled, a sneaking use returns field_5811, keeps WALL and writes
        // nothing to the action bar; once enabled, the same use returns field_5812 and steps to
        // the next shape.
        assertEquals(class_1269.field_5811, game.useOn(pos))
        assertEquals(ShaperShape.WALL, CommandBlockHandler.getShaperShape(uuid))
        assertTrue(Recorded.actionBar.isEmpty())
        CommandBlockConfig.disabledStaffKeys.clear()
        assertEquals(class_1269.field_5812, game.useOn(pos))
        assertEquals(ShaperShape.WALL.getNext(), CommandBlockHandler.getShaperShape(uuid))
    }

    @Test fun undoKeepsThreeAndCoolsDown() {
        val game = join("Undoer")
        // Each call clears Recorded and expects exactly one chat message back, so single() fails
        // on zero or several.
        val undo = { Recorded.clear(); game.server.executeCommand(game.player, "commandstaff undo"); Recorded.messages.single() }
        assertTrue("Nothing to undo" in undo())
        // The four casts add 1 + 2 + 4 + 8 = 15 levels; three undos take back 8, 4 and 2, leaving
        // 1, and the fourth call reports the cooldown.
        for (levels in listOf(1, 2, 4, 8)) {
            NetworkManager.sendToServer(ExecuteCommandC2SPacket("xp_levels", 0, 0, true, levels, null))
        }
        assertEquals(15, game.player.experienceLevel)
        assertTrue(undo().endsWith("Undid: §f8 XP levels on Undoer"))
        undo()
        undo()
        assertEquals(1, game.player.experienceLevel)
        assertTrue("Undo on cooldown (" in undo())
    }
}
