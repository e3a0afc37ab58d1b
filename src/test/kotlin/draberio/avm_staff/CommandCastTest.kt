/*
 * Drives the command cast path end to end. cast builds an ExecuteCommandC2SPacket and sends it;
 * the server applies it to the player, or to the entity whose UUID is passed as target. undo sends
 * /commandstaff undo through the client's network handler. Each test gets a fresh Game named after
 * its test method, with Platform.configFolder and the standin.saveDir property pointed at a
 * temporary directory. reset empties CommandBlockConfig.disabledStaffKeys after every test, so a
 * refusal set in one test does not carry into the next.
 */
package draberio.avm_staff

import dev.architectury.platform.Platform
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket
import net.minecraft.class_1293
import net.minecraft.class_1294
import net.minecraft.class_1299
import net.minecraft.class_1802
import net.minecraft.class_8113
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInfo
import org.junit.jupiter.api.io.TempDir
import standin.Game
import standin.Recorded
import java.nio.file.Path

/** ExecuteCommandC2SPacket sent by the client, cast by the server on the target, undone by /commandstaff undo. */
class CommandCastTest {
    @TempDir lateinit var dir: Path
    private lateinit var game: Game
    private val player get() = game.player

    @BeforeEach fun join(info: TestInfo) {
        Platform.configFolder = dir
        System.setProperty("standin.saveDir", dir.resolve("world").toString())
        // take(16) keeps the player name to at most 16 characters of the method name.
        game = Game(info.testMethod.get().name.take(16))
        game.holdStaff()
        Recorded.clear()
    }

    @AfterEach fun reset() = CommandBlockConfig.disabledStaffKeys.clear()

    /**
     * With target left null, these tests expect the cast to land on the player; duration,
     * amplifier and amount default to 0, 0 and 1.
     */
    private fun cast(id: String, duration: Int = 0, amplifier: Int = 0, amount: Int = 1, extra: String = "", target: java.util.UUID? = null) =
        ExecuteCommandC2SPacket(id, duration, amplifier, false, amount, target, extra).sendToServer()

    private fun undo() = game.clientPlayer.field_3944.method_45730("commandstaff undo")

    @Test fun effectOnTheTargetIsShownAndUndone() {
        val world = player.method_51469()
        val pig = class_1299.PIG.method_5883(world)
        pig.method_5808(2.5, 64.0, 0.5, 0f, 0f)
        world.method_8649(pig)
        pig.method_6092(class_1293(class_1294.SPEED, 100, 0, false, true, true))
        cast("speed", duration = 30, amplifier = 1, target = pig.method_5667())
        val given = pig.method_6112(class_1294.SPEED)
        // Duration 30 becomes 600, which is 30 × 20; amplifier 1 is kept as given, and particles
        // are off.
        assertEquals(listOf(600, 1, false), listOf(given.duration, given.amplifier, given.shouldShowParticles()))
        assertNull(player.method_6112(class_1294.SPEED))
        // Exactly one entity of type class_8113.class_8123 must exist, and its text must name the
        // cast effect.
        val billboard = world.getEntities().filterIsInstance<class_8113.class_8123>().single()
        assertTrue("minecraft:speed" in billboard.text, billboard.text)
        assertTrue("Cast" in Recorded.actionBar.last())
        undo()
        val back = pig.method_6112(class_1294.SPEED)
        // Undo restores the pig's earlier 100, level-0 effect instead of only removing the cast
        // one.
        assertEquals(listOf(100, 0), listOf(back.duration, back.amplifier))
        assertTrue("Undid" in Recorded.messages.last())

        // A rejoined player is a new entity: the undo recorded on the one that left is gone with it.
        cast("modify_glowing")
        game.disconnect()
        game.join()
        undo()
        assertTrue("Nothing to undo" in Recorded.messages.last())
    }

    @Test fun giveItemFillsTheInventoryAndUndoTakesItBack() {
        fun bread() = player.method_31548().field_7547.filter { it.method_7909() == class_1802.field_8229 }.sumOf { it.method_7947() }
        cast("give_item", amount = 5, extra = "minecraft:bread")
        assertEquals(5, bread())
        // The failed cast must record no undo entry, because the undo that follows has to take
        // back the 5 bread and leave 0.
        cast("give_item", amount = 5, extra = "minecraft:no_such_item")
        assertTrue("Unknown item" in Recorded.actionBar.last())
        undo()
        assertEquals(0, bread())
    }

    @Test fun disabledNodeOrAbilityAndUnknownStructureAreRefused() {
        // Keys are dotted paths. cmd.effects.speed disables one command, while commands disables
        // the whole ability, and each refusal has its own action-bar message.
        CommandBlockConfig.disabledStaffKeys += "cmd.effects.speed"
        cast("speed", duration = 10)
        assertNull(player.method_6112(class_1294.SPEED))
        assertTrue("command is disabled" in Recorded.actionBar.last())
        CommandBlockConfig.disabledStaffKeys.clear()
        CommandBlockConfig.disabledStaffKeys += "commands"
        cast("modify_glowing")
        assertFalse(player.method_5851())
        assertTrue("ability is disabled" in Recorded.actionBar.last())
        CommandBlockConfig.disabledStaffKeys.clear()
        // A structure id with no template is refused on the action bar.
        cast("structure_load", extra = "minecraft:no_such_template")
        assertTrue("Unknown structure" in Recorded.actionBar.last())
    }
}
