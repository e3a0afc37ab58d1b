/*
 * Points Platform.configFolder at a fresh temporary folder before each test. Saving is checked by
 * parsing the JSON a change wrote, and loading by hand-writing the file and calling load(). The
 * stores are shared objects, so tests that change the config clear it afterwards.
 */
package draberio.avm_staff

import com.google.gson.JsonParser
import dev.architectury.platform.Platform
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.internal.command.CommandFavoritesStore
import draberio.avm_staff.internal.command.CustomCommandStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText

/** The stores and the config write their JSON files in the config folder and read them back. */
class StoresTest {
    @TempDir lateinit var dir: Path

    @BeforeEach fun configFolder() { Platform.configFolder = dir }

    @Test fun customCommandsAreSavedAndLoaded() {
        // A blank name becomes "Command", the command is trimmed to "time set day" and a blank
        // icon becomes "minecraft:command_block", as the asserts below show.
        val cc = CustomCommandStore.add("  ", " time set day ", "")
        val file = dir.resolve("avm_staff_commandblock_customcommands.json")
        // last() is used because commands added by earlier tests may still be in the shared store.
        val saved = JsonParser.parseString(file.readText()).asJsonArray.last().asJsonObject
        assertEquals("Command", saved["name"].asString)
        assertEquals("time set day", saved["command"].asString)
        assertEquals("minecraft:command_block", saved["icon"].asString)
        CustomCommandStore.update(cc, "Day", "time set day")
        // On load, the entry with no name is dropped and the missing icon falls back to the
        // command block.
        file.writeText("""[{"name":"Day","command":"time set day"},{"command":"no name"}]""")
        CustomCommandStore.load()
        assertEquals(listOf("Day"), CustomCommandStore.commands.map { it.name })
        assertEquals("minecraft:command_block", CustomCommandStore.commands[0].icon)
        // Removing saves at once: the file is left as an empty array.
        CustomCommandStore.remove(CustomCommandStore.commands[0])
        assertEquals("[]", file.readText().trim())
    }

    @Test fun favouritesToggleAndPersist() {
        // "speed" is toggled twice and drops out, leaving only the custom key, which is stored as
        // "custom:Day".
        CommandFavoritesStore.toggle("speed")
        CommandFavoritesStore.toggle(CommandFavoritesStore.customKey("Day"))
        CommandFavoritesStore.toggle("speed")
        val file = dir.resolve("avm_staff_commandblock_favorites.json")
        assertEquals(listOf("custom:Day"), JsonParser.parseString(file.readText()).asJsonArray.map { it.asString })
        file.writeText("""["jump_boost"]""")
        CommandFavoritesStore.load()
        assertEquals(listOf("jump_boost"), CommandFavoritesStore.all())
    }

    @Test fun configLoadClampsAndKeepsMissingKeys() {
        CommandBlockConfig.disabledStaffKeys += "beam"
        CommandBlockConfig.save()
        val file = dir.resolve("avm_staff_commandblock.json")
        // disabledStaffKeys is left out of the saved file even when it is not empty.
        assertFalse(JsonParser.parseString(file.readText()).asJsonObject.has("disabledStaffKeys"))
        val before = CommandBlockConfig.shieldWobble
        // A partial file: 1000.0 is clamped to MAX_DOME_RADIUS, and keys it lacks, such as
        // shieldWobble, keep their value.
        file.writeText("""{"defaultDomeRadius": 1000.0, "chatFeedback": false}""")
        CommandBlockConfig.load()
        assertEquals(CommandBlockConfig.MAX_DOME_RADIUS, CommandBlockConfig.defaultDomeRadius)
        assertFalse(CommandBlockConfig.chatFeedback)
        assertEquals(before, CommandBlockConfig.shieldWobble)
        // Unparsable text leaves the loaded values as they were.
        file.writeText("not json")
        CommandBlockConfig.load()
        assertEquals(CommandBlockConfig.MAX_DOME_RADIUS, CommandBlockConfig.defaultDomeRadius)
        CommandBlockConfig.chatFeedback = true
        CommandBlockConfig.disabledStaffKeys.clear()
    }

    @Test fun disabledKeyCoversItsDescendantsOnly() {
        CommandBlockConfig.disabledStaffKeys += "placement.fill"
        try {
            assertTrue(StaffTree.isDisabled("placement.fill"))
            assertTrue(StaffTree.isDisabled("placement.fill.air"))
            assertFalse(StaffTree.isDisabled("placement"))
            // Only dot-separated descendants count: "placement.fillx" shares the prefix but is not
            // disabled.
            assertFalse(StaffTree.isDisabled("placement.fillx"))
        } finally {
            CommandBlockConfig.disabledStaffKeys.clear()
        }
    }
}
