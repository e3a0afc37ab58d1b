package draberio.avm_staff

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Start
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText

/** Bootstrap, commands, screens, HUD, config and lifecycle jobs, played through the stand-in host. */
class MiscJobsTest {
    @TempDir lateinit var dir: Path

    /**
     * Each run reads and writes its config and world under the test's temp directory, so later
     * runs see what earlier ones saved.
     */
    private fun playIn(vararg lines: String, flags: Array<String> = emptyArray()) = Start.run(lines.toList(), "--dir=$dir", *flags)
    /**
     * The HUD part of an output is everything between "hud:" and the world listing.
     */
    private fun String.hud() = substringAfter("hud:\n").substringBefore("\nworld ")
    private val config get() = dir.resolve("config/avm_staff_commandblock.json")

    /**
     * Writes the ids as a JSON array, for example ["speed","modify_light"].
     */
    private fun favourites(vararg ids: String) = dir.resolve("config").createDirectories()
        .resolve("avm_staff_commandblock_favorites.json").writeText(ids.joinToString(",", "[", "]") { "\"$it\"" })

    /** Quick Command (left-click with Commands) runs the first favourite: the staff light with [favourites] ("modify_light"). */
    private val castFirstFavourite = arrayOf("staff", "ability 6", "mouse left", "mouse left", "tick")

    // CONTENT-1, CONTENT-2, CFG-1, HUD-1
    @Test fun bootstrapWritesTheConfigAndDrawsTheStripForTheStaffOnly() {
        val out = playIn("print", "staff", "print")
        // Without the staff, the strip is not drawn. With it, all six abilities appear.
        assertFalse("\"Beam\"" in out.after("print").hud(), out)
        assertTrue(listOf("Beam", "Electrify", "Placement", "Projectile", "Shield", "Commands").all { "\"$it\"" in out.after("staff").hud() }, out)
        assertTrue("\"showAbilityHud\": true" in config.readText())

        // Turning showAbilityHud off in the file takes effect on the next start.
        config.writeText(config.readText().replace("\"showAbilityHud\": true", "\"showAbilityHud\": false"))
        assertFalse("\"Beam\"" in playIn("staff", "print").hud())
    }

    // CMDS-3: sneak + right-click picks the crosshair entity, else yourself
    @Test fun cmds3SneakRightClickChoosesTheTarget() {
        // Looking down at 20 aims at the zombie at z 2.5. Looking up at −30 misses it, so the
        // target falls back to yourself.
        val out = play("staff", "ability 6", "spawn zombie 0.5 64 2.5", "look 0 20", "key LEFT_SHIFT down", "mouse right", "print",
            "tick", "look 0 -30", "mouse right", "print")
        assertTrue("[Staff] Target: Zombie" in out.after("print"), out)
        assertTrue("[Staff] Target: yourself" in out.substringAfter("look 0 -30"), out)
    }

    // CMDS-9: the staff light sits at the tip and follows it
    @Test fun cmds9StaffLightFollowsTheTip() {
        favourites("modify_light")
        // After moving 3 along x, the light is at x 3 and the block at x 0 is gone.
        val out = playIn(*castFirstFavourite, "print", "move 3 0 0", "tick", "print")
        assertTrue("block 0 65 1 minecraft:light" in out.after("tick\n> print"), out)
        val moved = out.after("move 3 0 0\n> tick\n> print")
        assertTrue("block 3 65 1 minecraft:light" in moved && "block 0 65 1" !in moved, out)
    }

    // CMDS-5: U sends the undo, only with the staff in hand
    @Test fun cmds5UndoKeyUndoesTheLastCast() {
        favourites("modify_light")
        // The first U comes before the staff is held, so it must not answer at all.
        val out = playIn("key U", "print", *castFirstFavourite, "key U", "print")
        assertFalse("Nothing to undo" in out.after("key U\n> print"), out)
        val undone = out.substringAfterLast("> key U")
        assertTrue("block 0 65 1 minecraft:light" !in undone && "[Command] Undid: Staff light" in undone, out)
    }

    // CMDS-6 with CMDS-7: the structure list in the config, preview, move, place; X cancels; keys pressed in a screen are the screen's
    @Test fun cmds6StructurePreviewMovesAndPlaces() {
        // Keys pressed while a screen is open belong to the screen. Only the UP, RIGHT and ENTER
        // after ESCAPE move and place the preview.
        val out = play("place stone 5 64 5", "place oak_planks 6 65 5", "structure avm_staff:hut 5 64 5 6 65 5", "staff", "ability 6",
            "key V", "button Structure", "click 84 60", "print", "click 200 198", "button ✓ Confirm", "mouse right", "print",
            "key V", "key X", "key ENTER", "key UP", "key ESCAPE",
            "key UP", "key RIGHT", "key ENTER", "tick", "print", "mouse right", "key X", "print")
        assertTrue("\"avm_staff:hut (template)\"" in out.after("click 84 60\n> print"), out)
        val preview = out.after("mouse right\n> print")
        assertTrue("\"Placing Tavm_staff:hut\"" in preview.hud() && "[Structure] Previewing Tavm_staff:hut" in preview, out)
        val placed = out.after("tick\n> print")
        // The source's offset of +1 x and +1 y between stone and planks is kept: −2, 64 and −1,
        // 65.
        assertTrue("block -2 64 1 minecraft:stone\n  block -1 65 1 minecraft:oak_planks" in placed && "Placing" !in placed.hud(), out)
        val cancelled = out.after("key X\n> print")
        assertTrue("[Structure] Preview cancelled" in cancelled && "Placing" !in cancelled.hud(), out)
    }

    // SCR-7, CFG-4, CFG-5: the operator disables a node; the world save keeps it for the next start; level 0 is refused
    @Test fun disableTreeIsSavedWithTheWorldAndNeedsLevelTwo() {
        // The world save file keeps the disabled node, so a second start in the same directory
        // still refuses it.
        val open = arrayOf("staff", "permission 2", "/commandstaff settings", "button Abilities", "click 60 156", "click 540 177")
        val out = playIn(*open, "button Save & apply", "ability 2", "mouse right", "print")
        assertTrue("Disabled features updated (1 off)" in out, out)
        assertTrue("[Staff] That ability is disabled on this server." in out.after("print"), out)
        assertTrue("\"electrify\"" in dir.resolve("world/avm_staff_disabled.json").readText())
        assertTrue("That ability is disabled" in playIn("staff", "ability 2", "mouse right", "print"))

        // Dropping to permission 0 before saving is refused, and electrify stays enabled.
        val refused = play(*open, "permission 0", "button Save & apply", "ability 2", "mouse right", "print")
        assertTrue("No permission to change disabled features." in refused, refused)
        assertFalse("disabled on this server" in refused, refused)
    }

    // CFG-2, SCR-8, SCR-9: Mod Menu opens the built-in screen (live, saved on Done) or Cloth Config's (saved on Save, with a preview)
    @Test fun modMenuScreensEditAndSaveTheConfig() {
        // The built-in screen applies the toggle while it is open (no Beam in the HUD) and writes
        // it on Done.
        val own = playIn("staff", "modmenu", "button Ability HUD: ON", "print", "button Done")
        assertTrue("(CommandBlockSettingsScreen)" in own && "\"Beam\"" !in own.after("button Ability HUD: ON\n> print").hud(), own)
        assertTrue("\"showAbilityHud\": false" in config.readText())

        // Deleting the config makes the Cloth run start from the default, with the HUD on.
        config.toFile().delete()
        val cloth = playIn("staff", "modmenu", "button Ability HUD: Yes", "button HUD", "print", "button Save & Quit", "print",
            flags = arrayOf("--cloth-config"))
        val open = cloth.after("button HUD\n> print")
        // Cloth keeps the toggle pending, so Beam is still drawn until Save & Quit.
        assertTrue("(ClothConfigScreen)" in open && "\"Beam\"" in open.hud() && "\"1\" at 304,54" in open, cloth)
        assertFalse("\"Beam\"" in cloth.after("button Save & Quit\n> print").hud(), cloth)
        assertTrue("\"showAbilityHud\": false" in config.readText())
    }

    // HUD-8: the hint line for the selected ability
    @Test fun hud8HintLineFollowsTheAbility() {
        val out = play("staff", "ability 3", "print", "ability 6", "print")
        assertTrue("\"Shift + Hold to paint a trail\" at 233,6" in out.after("ability 3\n> print").hud(), out)
        assertFalse("paint a trail" in out.after("ability 6\n> print"), out)
    }

    // LIFE-1: joining keeps status effects; LIFE-3: leaving clears staff state (the shield and its billboard)
    @Test fun lifeJoinAndLeaveKeepEffectsAndClearStaffState() {
        favourites("speed")
        // Speed comes from the favourite and the shield from ability 5. After rejoining, the
        // effect stays but shield_size is gone.
        val out = playIn("staff", "ability 5", "mouse right", "tick", "ability 6", "mouse left", "mouse left", "tick", "print",
            "disconnect", "join", "print")
        val before = out.after("tick\n> print")
        assertTrue("effects [minecraft:speed" in before && "shield_size" in before, out)
        val after = out.after("join\n> print")
        assertTrue("effects [minecraft:speed" in after && "shield_size" !in after, out)
    }

    // LIFE-2 death, LIFE-4 change of world: the staff light goes
    @Test fun lifeDeathAndWorldChangeRemoveTheStaffLight() {
        favourites("modify_light")
        // Each event gets a fresh run in the same directory, with the light cast anew.
        for (event in listOf("hurt 100", "dimension the_nether")) {
            val out = playIn(*castFirstFavourite, "print", event, "tick", "print")
            assertTrue("block 0 65 1 minecraft:light" in out.after("tick\n> print"), out)
            assertFalse("block 0 65 1 minecraft:light" in out.after("$event\n> tick\n> print"), out)
        }
    }

    // JAN-1: leftovers of an earlier session are cleaned up when they load
    @Test fun jan1JanitorStripsStaleTagsAndBillboards() {
        // The janitor removes the billboard display and strips every avm_cb tag and the control
        // tags, keeping "other". The plain display is kept.
        val out = play("spawn text_display 1 64 1 avm_cb_billboard", "spawn zombie 2 64 2 avm_cb_electrified controlled bounded forceHold other",
            "spawn text_display 3 64 3 plain", "print")
        assertTrue("minecraft:zombie #4 \"Zombie\" at (2.00, 64.00, 2.00) tags [other] health" in out, out)
        assertTrue("tags [plain]" in out && "avm_cb_billboard" !in out.after("print"), out)
    }

    // BILL-1: a cast's billboard follows the player and expires
    @Test fun bill1BillboardFollowsItsTargetAndExpires() {
        favourites("modify_light")
        val out = playIn(*castFirstFavourite, "move 2 0 0", "tick", "print", "tick 60", "print")
        // After a move of 2 in x, the billboard's x is 2.50. It is gone 60 ticks later.
        assertTrue("text_display #3 \"Text Display\" at (2.50, 66.30, 0.50) tags [avm_cb_billboard]" in out.after("tick\n> print"), out)
        assertFalse("text_display" in out.after("tick 60\n> print"), out)
    }

    // SCR-1: right-click favourites a block (Favorites tab); C+ saves the column count at once, up to 18; typing renames a pack
    @Test fun scr1FavouriteAndColumnsInTheBlockScreen() {
        // After eleven C+ presses, the saved count stops at 18.
        val out = playIn("staff", "ability 3", "key V", "click 239 81 right", "button ⭐ Favorites", "print", *Array(11) { "button C+" })
        val favourites = out.after("button ⭐ Favorites\n> print")
        assertEquals(listOf("  item 1 minecraft:stone at 231,73"), favourites.substringBefore("hud:").lines().filter { "item" in it }, out)
        assertTrue("\"blockSelectionColumns\": 18.0" in config.readText())
        val renamed = play("staff", "ability 3", "key V", "button 🎒 Packs", "print", "button New Pack", "button Rename", "type Q", "print")
        assertTrue("\"Pack 4Q (0/5)\"" in renamed.prints()[1], renamed)
    }

    // HUD-3: Quick Command lists the favourites; the wheel moves the mark
    @Test fun hud3QuickCommandListFollowsTheWheel() {
        favourites("speed", "modify_light")
        // A wheel of −1 moves the mark from Speed to Light. Both stay listed.
        val out = playIn("staff", "ability 6", "mouse left", "print", "wheel -1", "print")
        assertTrue("\"▶ Speed\"" in out.after("mouse left\n> print").hud(), out)
        val moved = out.after("wheel -1\n> print").hud()
        assertTrue("\"▶ Light\"" in moved && "\"Speed\"" in moved, out)
    }

    // SCR-1 packs, HUD-2: a pack takes at most 5 blocks; the active pack's row is drawn above the hotbar
    @Test fun hud2ActivePackRowShowsItsFiveBlocks() {
        // Six clicks, 20 pixels apart, along one row. The sixth is refused, and the HUD row at y
        // 310 holds the first five in click order.
        val out = play("staff", "ability 3", "key V", "button 🎒 Packs", "click 200 113", *Array(6) { "click ${239 + 20 * it} 84" },
            "key ESCAPE", "print")
        assertTrue("Pack is full! (Max 5 blocks)" in out, out)
        val hud = out.after("print").hud()
        assertTrue("\"Quick Build (~ to scroll)\"" in hud, out)
        assertEquals(listOf("stone", "grass_block", "dirt", "cobblestone", "oak_planks"),
            hud.lines().filter { it.endsWith(",310") }.map { it.substringAfter("minecraft:").substringBefore(" ") }, out)
    }
}
