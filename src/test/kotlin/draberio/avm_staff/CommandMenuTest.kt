/*
 * Plays the command menu the way a player would, using key presses, typed characters, and mouse
 * clicks aimed at widgets or text found in a freshly drawn frame. start resets every client-side
 * store: it writes empty JSON lists for favourites and custom commands, and clears the recents and
 * the armed command. It then joins as Steve and scrolls the ability from Beam round to Commands,
 * so each test opens the menu with V. Confirming a config screen arms a command in
 * ArmedCommandClient, and a right-click in the world then casts it on the chosen target. Recorded
 * holds the chat and action-bar lines the tests check.
 */
package draberio.avm_staff

import dev.architectury.event.events.client.ClientGuiEvent
import dev.architectury.platform.Platform
import draberio.avm_staff.commandblock.ArmedCommandClient
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.command.CommandFavoritesStore
import draberio.avm_staff.internal.command.CustomCommandStore
import draberio.avm_staff.internal.command.RecentCommandsManager
import draberio.avm_staff.internal.command.StructureNameStore
import draberio.avm_staff.internal.event_handler.CommandBlockKeyBindingHandler
import draberio.avm_staff.internal.event_handler.CommandBlockMouseHandler
import draberio.avm_staff.internal.screen.CommandConfigScreen
import draberio.avm_staff.internal.screen.CommandSelectionScreen
import draberio.avm_staff.internal.screen.CustomCommandEditScreen
import net.minecraft.class_1294
import net.minecraft.class_1299
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_304
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_3675
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.lwjgl.glfw.GLFW
import standin.Game
import standin.Recorded
import java.nio.file.Path
import kotlin.io.path.writeText

/** The command menu (V on Commands) and its config screen, driven through the stand-in client as a player does. */
class CommandMenuTest {
    @TempDir lateinit var dir: Path
    private lateinit var game: Game
    private val client get() = game.client
    /**
     * The open screen; the !! throws when no screen is open, so use it only while one is showing.
     */
    private val screen get() = client.field_1755!!

    @BeforeEach fun start() {
        Platform.configFolder = dir
        // Empty lists written before load keep favourites and custom commands from any earlier
        // test out of this one.
        dir.resolve("avm_staff_commandblock_favorites.json").writeText("[]")
        dir.resolve("avm_staff_commandblock_customcommands.json").writeText("[]")
        CommandFavoritesStore.load()
        CustomCommandStore.load()
        RecentCommandsManager.clear()
        ArmedCommandClient.clear()
        game = Game("Steve")
        client.method_1507(null)
        game.holdStaff()
        // A wheel step of 1.0 moves the selection, and the tick lets the change reach the server
        // before Recorded is cleared.
        CommandBlockKeyBindingHandler.onMouseScroll(1.0) // Z + wheel up from Beam wraps round to Commands
        game.tick()
        Recorded.clear()
    }

    /**
     * Closes any open screen and clears field_1692, so the next test's Game starts with neither.
     */
    @AfterEach fun close() { client.method_1507(null); client.field_1692 = null }

    private fun key(code: Int) { client.onKey(code, true); client.onKey(code, false) }
    private fun type(text: String) = text.forEach { client.onChar(it) }
    /**
     * End followed by 32 backspaces empties a field of up to 32 characters before typing; a longer
     * text would keep its first characters.
     */
    private fun retype(text: String) { key(GLFW.GLFW_KEY_END); repeat(32) { key(GLFW.GLFW_KEY_BACKSPACE) }; type(text) }
    private fun frame() = client.drawScreen(0, 0)
    private fun hud() = class_332().also { ClientGuiEvent.RENDER_HUD.invoker().renderHud(it) { 1f } }
    private fun texts(f: class_332 = frame()) = f.texts.map { it.text }
    /**
     * Press goes to the screen open now and release to whichever screen is open afterwards, since
     * the press may close or replace it.
     */
    private fun click(x: Int, y: Int, button: Int = 0) {
        screen.method_25402(x.toDouble(), y.toDouble(), button)
        client.field_1755?.method_25406(x.toDouble(), y.toDouble(), button)
    }
    private fun clickWidget(label: String) {
        // endsWith also matches labels with a prefix, such as an icon before the text, and first
        // takes the earliest drawn widget when several match.
        val w = frame().widgets.first { it.label.endsWith(label) }
        click(w.x + w.width / 2, w.y + w.height / 2)
    }
    private fun clickField(index: Int) {
        // index counts only class_342 widgets, in the order the frame lists them.
        val w = frame().widgets.filter { it.widget is class_342 }[index]
        click(w.x + w.width / 2, w.y + w.height / 2)
    }
    private fun clickText(text: String, button: Int = 0) {
        val t = frame().texts.first { it.text == text }
        // Clicks one pixel inside the text's origin, so it lands on the tile or label drawn there.
        click(t.x + 1, t.y + 1, button)
    }
    private fun openMenu() {
        key(GLFW.GLFW_KEY_V)
        game.tick()
        // The check follows a tick, so the V press is expected to open the menu during that tick.
        assertTrue(client.field_1755 is CommandSelectionScreen)
    }
    private fun rightClickInWorld() {
        // The right button is held across one tick and released across the next, so the game sees
        // one press and one release.
        class_304.setKeyPressed(class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_RIGHT, true)
        game.tick()
        class_304.setKeyPressed(class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_RIGHT, false)
        game.tick()
    }

    @Test fun chosenCommandIsConfiguredArmedAndCastByRightClick() {
        openMenu()
        clickText("Speed")
        assertTrue(client.field_1755 is CommandConfigScreen)
        // retype before any clickField relies on the config screen focusing a field when it opens.
        retype("45")
        clickField(1)
        retype("x")
        // A level of "x" must keep the screen open with an error and arm nothing.
        clickWidget("✓ Confirm")
        assertTrue(client.field_1755 is CommandConfigScreen)
        assertTrue(texts().any { "Level must be a whole number" in it })
        assertNull(ArmedCommandClient.armed)

        clickField(1)
        retype("2")
        clickWidget("✓ Confirm")
        assertNull(client.field_1755)
        assertTrue(Recorded.messages.any { "Loaded §fSpeed§a — right-click to cast" in it })
        rightClickInWorld()
        val speed = game.player.method_6112(class_1294.SPEED)!!
        assertEquals(2, speed.amplifier)
        // 45 seconds is 900 ticks, and the range down to 880 (44 × 20) allows for ticks that pass
        // between the cast and this check.
        assertTrue(speed.duration in 44 * 20..45 * 20)

        openMenu()
        clickWidget("⏳ Recent")
        // The Recent tab must show Speed once and must not show Haste.
        assertEquals(listOf("Speed"), texts().filter { it == "Speed" || it == "Haste" })
    }

    @Test fun configCastsOnTheChosenTargetOrOnYourself() {
        val world = game.player.method_51469()
        val pig = class_1299.PIG.method_5883(world)!!.also { it.method_5808(0.5, 64.0, 2.5, 0f, 0f); world.method_8649(it) }
        // Pitching down 30 and refreshing the crosshair aims at the pig at z 2.5; holding shift
        // over the right-click picks it as the target.
        game.clientPlayer.method_36457(30f)
        game.tick()
        client.updateCrosshairTarget()
        class_304.setKeyPressed(class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_SHIFT, true)
        rightClickInWorld()
        class_304.setKeyPressed(class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_SHIFT, false)
        assertTrue(Recorded.actionBar.any { "Target: §fPig" in it })

        openMenu()
        clickText("Speed")
        clickWidget("✓ Confirm")
        rightClickInWorld()
        assertTrue(pig.method_6112(class_1294.SPEED) != null)
        assertNull(game.player.method_6112(class_1294.SPEED))

        openMenu()
        clickText("Speed")
        // Toggles the target away from the selected entity, so this cast must land on the player
        // even though the pig is still chosen.
        clickWidget("Target: §eselected entity")
        clickWidget("✓ Confirm")
        game.clientPlayer.method_36457(-30f) // a right-click on the pig would choose it again (CMDS-3b)
        client.updateCrosshairTarget()
        rightClickInWorld()
        assertTrue(game.player.method_6112(class_1294.SPEED) != null)
    }

    @Test fun menuLeavesOutDisabledCommandsAndPagesByMaxCommandBoxes() {
        CommandBlockConfig.disabledStaffKeys += listOf("cmd.effects.speed", "cmd.experience")
        // With at most 10 boxes a page, Effects shows page 1 of 2, and ▶ moves to a page that
        // holds Luck.
        CommandBlockConfig.maxCommandBoxes = 10.0
        CommandBlockConfig.showRecentTab = false
        // finally puts the three settings back to empty, 15.0 and true even when an assertion
        // fails, since CommandBlockConfig outlives the test.
        try {
            openMenu()
            val f = frame()
            assertTrue("Haste" in texts(f))
            assertFalse("Speed" in texts(f))
            assertTrue("§71 / 2" in texts(f))
            val tabs = f.widgets.map { it.label }
            assertTrue("Effects" in tabs && "Custom" in tabs)
            assertFalse("Experience" in tabs || "⏳ Recent" in tabs)
            clickWidget("▶")
            assertTrue("Luck" in texts())
        } finally {
            CommandBlockConfig.disabledStaffKeys.clear()
            CommandBlockConfig.maxCommandBoxes = 15.0
            CommandBlockConfig.showRecentTab = true
        }
    }

    @Test fun rightClickedTileIsAFavouriteThatQuickCommandListsAndRuns() {
        openMenu()
        // Button 1 is a right-click; on a tile it toggles the favourite star.
        clickText("Regeneration", button = 1)
        assertTrue("★" in texts())
        key(GLFW.GLFW_KEY_ESCAPE)
        assertNull(client.field_1755)

        // handleButton with action 1 must report the click as handled; the first call shows the
        // Quick Command list on the HUD and the second runs the marked favourite.
        assertTrue(CommandBlockMouseHandler.handleButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, 1))
        assertTrue("§l▶ Regeneration" in texts(hud()))
        CommandBlockMouseHandler.handleButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, 1)
        assertEquals(1, game.player.method_6112(class_1294.REGENERATION)!!.amplifier)

        openMenu()
        clickText("Regeneration", button = 1)
        assertFalse("★" in texts())
        clickWidget("Give")
        clickText("Give Item", button = 1)
        key(GLFW.GLFW_KEY_ESCAPE)
        CommandBlockMouseHandler.handleButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, 1)
        // After Regeneration is unstarred, Give Item is the only favourite; its ellipsis marks an
        // entry that opens its config screen instead of casting at once.
        assertEquals(listOf("§l▶ §bGive Item…"), texts(hud()).filter { "▶" in it })
        CommandBlockMouseHandler.handleButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, 1)
        assertTrue(client.field_1755 is CommandConfigScreen)
        // The fourth text field takes the item id typed below.
        clickField(3)
        retype("diamond_sword")
        clickWidget("✓ Confirm")
        assertTrue(Recorded.actionBar.any { "Loaded §fGive Item§a — right-click to cast" in it })
        rightClickInWorld()
        assertTrue(game.player.method_31548().field_7547.any { it.method_7909() == class_1802.field_8802 })
    }

    @Test fun customCommandIsAddedEditedAndCast() {
        openMenu()
        clickWidget("Custom")
        clickWidget("➕ Add")
        assertTrue(client.field_1755 is CustomCommandEditScreen)
        // Typing before any field is clicked relies on the edit screen focusing its first field,
        // the name.
        type("Undo")
        clickField(1)
        type("say hi")
        clickField(2)
        // The third field takes the icon, which must appear as a class_1802.DIAMOND item on the
        // new tile.
        retype("diamond")
        clickWidget("✓ Save")
        assertTrue(client.field_1755 is CommandSelectionScreen)
        val tiles = frame()
        assertTrue("Undo" in texts(tiles))
        assertTrue(tiles.items.any { it.stack.method_7909() == class_1802.DIAMOND })

        // ✎ reopens the edit screen for the custom tile, and saving rewrites the stored command in
        // place rather than adding a second one.
        clickText("✎")
        assertTrue(client.field_1755 is CustomCommandEditScreen)
        clickField(1)
        retype("commandstaff undo")
        clickWidget("✓ Save")
        assertEquals(listOf("commandstaff undo"), CustomCommandStore.commands.map { it.command })

        // Clicking a custom tile casts its command at once and closes the menu, with no config
        // screen.
        clickText("Undo")
        assertNull(client.field_1755)
        assertTrue("§7[§6Command§7] §aCast §fcommandstaff undo" in Recorded.actionBar)
    }

    @Test fun structureConfigListsTheNamesTheServerSends() {
        // Loads or creates the avm_staff:hut template on the server so it is among the names
        // listed; StructureNameStore is given an empty synced list before the menu opens.
        game.server.structureTemplateManager.getTemplateOrBlank(class_2960.method_60655("avm_staff", "hut"))
        StructureNameStore.setSynced(emptyList())
        openMenu()
        clickWidget("Structure")
        clickText("Load Structure")
        assertTrue(client.field_1755 is CommandConfigScreen)
        val names = texts()
        assertTrue("§favm_staff:hut §8(template)" in names)
        // The list must hold only templates, and the asking-the-server line must be gone once the
        // names are known.
        assertFalse(names.any { "minecraft:igloo" in it }) // a structure, which the cast can't place
        assertFalse(names.any { "Asking the server" in it })

        clickField(3)
        type("hut")
        // Typing hut filters the list down to the single template entry.
        assertEquals(listOf("§favm_staff:hut §8(template)"), texts().filter { it.endsWith(")") && ":" in it })
        clickText("§favm_staff:hut §8(template)")
        clickWidget("✓ Confirm")
        assertEquals("structure_load", ArmedCommandClient.armed!!.commandId)
        // The chosen name is stored with a leading T, both as the armed extra and as the first
        // name StructureNameStore.all() returns.
        assertEquals("Tavm_staff:hut", ArmedCommandClient.armed!!.extra)
        assertEquals("Tavm_staff:hut", StructureNameStore.all().first())
    }
}
