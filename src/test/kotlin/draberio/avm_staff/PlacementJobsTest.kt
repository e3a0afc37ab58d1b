/*
 * Plays the placement ability through scripted input lines and checks the printed output: chat
 * messages, billboards and the set of changed blocks. blocks() turns each printed block line into
 * "x y z id" without the namespace, and box() builds the expected sets in the same form. dirt(n)
 * opens each run by choosing dirt and pressing Left Alt n times. Starting from Single Block, one
 * press gives Fill, two Floor Maker, three Defense Wall and four Shaper.
 */
package draberio.avm_staff

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Start
import kotlin.io.path.createDirectories
import kotlin.io.path.createTempDirectory
import kotlin.io.path.writeText

/** Placement (ability 3), jobs.md §6, played through the stand-in host as a player reaches them. */
class PlacementJobsTest {


    /** The changed blocks a print lists, as "x y z id". */
    private fun String.blocks() = lines().filter { it.startsWith("  block ") }.map { it.removePrefix("  block ").replace("minecraft:", "") }.toSet()

    /**
     * Cartesian product of the three ranges. For example, box(0..0, 63..63, 1..2) gives {"0 63 1
     * dirt", "0 63 2 dirt"}, which matches blocks() after "minecraft:" is stripped.
     */
    private fun box(x: IntRange, y: IntRange, z: IntRange, id: String = "dirt") =
        x.flatMap { a -> y.flatMap { b -> z.map { c -> "$a $b $c $id" } } }.toSet()

    /** Staff, ability 3, dirt chosen in the Block Selection screen, then [n] presses of Left Alt. */
    private fun dirt(n: Int = 0) = arrayOf("staff", "ability 3", "key V", "click 279 81") + Array(n) { "key LEFT_ALT" }

    /**
     * Each shift change is followed by a tick so the sneak state is in place before the next
     * click.
     */
    private val sneak = arrayOf("key LEFT_SHIFT down", "tick 1")
    private val unsneak = arrayOf("key LEFT_SHIFT up", "tick 1")

    @Test fun place1LeftAltCyclesTheModeAndTheClientFollows() {
        // One Alt press goes from Single Block to Fill. Four more go round to Single Block again.
        // In ability 2 a press must print no placement mode.
        val out = play("staff", "ability 3", "key LEFT_ALT", "print", *Array(4) { "key LEFT_ALT" }, "print", "ability 2", "key LEFT_ALT", "print")
        val first = out.prints()[0]
        assertTrue("[Placement] Mode: Fill" in first && "Shift + Right Click to switch Solid / Air-Remove" in first, out)
        // The four presses must print each mode in turn, ending on Single Block, which shows the
        // cycle wraps.
        assertTrue("Floor Maker)\n  [Placement] Mode: Block Tracker (Defense Wall)\n  [Placement] Mode: Block Tracker (Shaper)\n" +
            "  [Placement] Mode: Single Block" in out.prints()[1], out)
        assertFalse("Mode:" in out.substringAfter("> ability 2"), out)
    }

    @Test fun noSelectedBlockIsRefused() {
        // No "key V" step, so no block is chosen. Both the Fill corner click and the Floor Maker
        // hold must refuse, placing nothing and showing no billboard.
        val out = play("staff", "ability 3", "mouse right", "key LEFT_ALT", "look 0 60", "mouse left", "key LEFT_ALT",
            "mouse right down", "tick 2", "mouse right up", "tick 1", "print")
        assertEquals(emptySet<String>(), out.blocks(), out)
        assertTrue("[Fill] No block selected! Press V to choose." in out, out)
        assertTrue("[Floor Maker] No block selected! Press V to choose." in out, out)
        assertFalse("Activated!" in out || "text_display" in out, out)
    }

    @Test fun place2SneakHoldPaintsATrailWithOneBillboard() {
        // Sneaking with the button held while stepping +1 x twice paints x 0, 1 and 2 at y 65, z
        // 5. The billboard is spawned once, not once per block.
        val out = play(*dirt(), *sneak, "look 0 0", "mouse right down", "move 1 0 0", "tick 1", "move 1 0 0", "tick 1",
            "mouse right up", "print")
        assertEquals(box(0..2, 65..65, 5..5), out.blocks(), out)
        assertEquals(1, Regex("minecraft:text_display").findAll(out).count(), out)
    }

    @Test fun place3And4FillBetweenTwoCornersWithALivePreview() {
        // Pitch 60 aims at (0, 63, 1) for Pos1 and pitch 40 at (0, 63, 2), so the preview counts 2
        // blocks before the right-click fills them.
        val out = play(*dirt(1), "look 0 60", "mouse left", "look 0 40", "tick 1", "print", "mouse right", "print")
        val (preview, filled) = out.prints()
        assertTrue("[Fill] Pos1 (0, 63, 1) — right-click to set Pos2" in preview && preview.blocks().isEmpty(), out)
        assertTrue("[avm_cb_billboard] noGravity text \"§bfill §60 63 1 §e0 63 2 §adirt §8(2)\"" in preview, out)
        assertEquals(box(0..0, 63..63, 1..2), filled.blocks(), out)
        // After the fill, the preview billboard text ("§bfill") is gone.
        assertTrue("[Fill] Filled 2 blocks of " in filled && "§bfill" !in filled, out)
    }

    @Test fun place4FillLeavesABlockEntityStandingAndUncounted() {
        // The chest at the second corner is left standing, so only 1 block counts as filled.
        val out = play(*dirt(1), "place chest 0 63 2", "look 0 60", "mouse left", "look 0 40", "mouse right", "print")
        assertEquals(setOf("0 63 1 dirt", "0 63 2 chest"), out.blocks(), out)
        assertTrue("[Fill] Filled 1 blocks of " in out, out)
    }

    @Test fun place3PreviewGoesWithTheModeButPos1Stays() {
        // Alt moves to Floor Maker and the preview disappears. Four more presses go back round to
        // Fill, and Pos1 is still set, so one right-click fills both blocks.
        val out = play(*dirt(1), "look 0 60", "mouse left", "tick 1", "key LEFT_ALT", "tick 1", "print", *Array(4) { "key LEFT_ALT" },
            "look 0 40", "mouse right", "print")
        assertFalse("text_display" in out.prints()[0], out)
        assertEquals(box(0..0, 63..63, 1..2), out.prints()[1].blocks(), out)
    }

    @Test fun place4FillRefusesWithoutPos1AndOverTheVolumeLimit() {
        // A right-click before Pos1 is refused. After moving 200 on x and z the box spans 201 × 1
        // × 201 = 40401 blocks, which is over 32768, so nothing is placed.
        val out = play(*dirt(1), "look 0 60", "mouse right", "mouse left", "move 200 0 200", "mouse right", "print")
        assertTrue("[Fill] Left-click to set Pos1 first" in out, out)
        assertTrue("[Fill] Region too large: 40401 (max 32768)" in out, out)
        assertEquals(emptySet<String>(), out.blocks(), out)
    }

    @Test fun place5SneakRightClickTogglesAirRemove() {
        // A sneak right-click in Fill switches to Air / Remove, so the same two corners are filled
        // with air.
        val out = play(*dirt(1), *sneak, "mouse right", *unsneak, "look 0 60", "mouse left", "look 0 40", "mouse right", "print")
        assertTrue("[Fill] Mode: Air / Remove" in out && "Filled 2 blocks of air (removed)" in out, out)
        assertEquals(box(0..0, 63..63, 1..2, "air"), out.blocks(), out)
    }

    @Test fun place6FloorMakerBuildsUnderTheFeetButNotOverBedrock() {
        // dirt(2) is Floor Maker. Walking +z twice lays z 0 and 1 at y 63, and the bedrock placed
        // at z 2 is kept.
        val out = play(*dirt(2), "place bedrock 0 63 2", "mouse right down", "tick 1", "move 0 0 1", "tick 1", "move 0 0 1",
            "tick 1", "mouse right up", "tick 1", "print")
        assertEquals(box(0..0, 63..63, 0..1) + "0 63 2 bedrock", out.blocks(), out)
        assertTrue("[Builder] Activated! Walk forward to build a bridge." in out && "[Block Tracker] Deactivated" in out, out)
    }

    @Test fun place7DefenseWallFollowsTheAimHugsTheGroundAndFallsWhenLetGo() {
        val out = play(*dirt(3), "place stone -1 64 2", "look 0 0", "mouse right down", "tick 1", "print", "look 90 0", "tick 1",
            "print", "mouse right up", "tick 1", "print")
        // Held facing yaw 0, the 3 × 3 wall stands at z 2. The column at x = -1 sits on the stone,
        // so it rises to y 65..67.
        val raised = box(0..1, 64..66, 2..2) + box(-1..-1, 65..67, 2..2) + "-1 64 2 stone"
        val (up, turned, down) = out.prints()
        assertEquals(raised, up.blocks(), out)
        assertTrue("Guard up — the wall follows where you aim." in out && "text \"§7fill§7 §b-1§7 §e64§7 §a2§7 §d1§7 §667" in out, out)
        // Turning to yaw 90 moves the wall to x = -2, spanning z -1..1. Releasing the button
        // removes it, leaving only the stone.
        assertEquals(box(-2..-2, 64..66, -1..1) + "-1 64 2 stone", turned.blocks(), out)
        assertEquals(setOf("-1 64 2 stone"), down.blocks(), out)
    }

    @Test fun place8DistanceScrollsWithinZeroAndTheConfiguredMaximumWhilePushesReachThirty() {
        val dir = createTempDirectory("place8")
        // Caps the scroll distance at 3 through the config file that Start.run reads from --dir.
        dir.resolve("config").createDirectories().resolve("avm_staff_commandblock.json").writeText("""{"defenseWallMaxDistance": 3.0}""")
        val out = Start.run(listOf(*dirt(3), "mouse right down", "tick 1", "key GRAVE_ACCENT down", "wheel -1", *Array(4) { "wheel 1" },
            "key GRAVE_ACCENT up", "tick 5", "print", "key LEFT_SHIFT down", *Array(11) { "mouse left" }, "key LEFT_SHIFT up", "tick 50", "print"),
            "--dir=$dir")
        // One scroll down from the start reads 0. Four scrolls up read 1, 2, 3 and then 3 again,
        // clamped at the configured maximum.
        assertEquals(listOf(0, 1, 2, 3, 3), Regex("\\[Defense Wall] Distance: (\\d)").findAll(out).map { it.groupValues[1].toInt() }.toList(), out)
        assertEquals(box(-1..1, 64..66, 5..5), out.prints()[0].blocks(), out)
        // Eleven sneak left-clicks push the wall to z 32, past the scroll cap of 3.
        assertEquals(box(-1..1, 64..66, 32..32), out.prints()[1].blocks(), out)
    }

    @Test fun place9ReleasedWallStaysWhereItStood() {
        // A left-click lets the wall go. It stays at z 2 through the turn and the new hold, makes
        // no billboard, and plays a gravel place sound at its centre.
        val out = play(*dirt(3), "mouse right down", "tick 1", "mouse left", "look 90 0", "tick 2", "mouse right up", "tick 1",
            "look 180 0", "mouse right down", "tick 2", "print")
        assertEquals(box(-1..1, 64..66, 2..2), out.blocks(), out)
        assertFalse("text_display" in out, out)
        assertTrue("[server] minecraft:block.gravel.place block vol 1.00 pitch 1.00 at (1.50, 64.50, 2.50)" in out, out)
    }

    @Test fun place10SneakLeftClickPushesTheWallOut() {
        // One sneak left-click while holding moves the wall from z 2 out to z 5.
        val out = play(*dirt(3), "mouse right down", "tick 1", "key LEFT_SHIFT down", "mouse left", "key LEFT_SHIFT up", "tick 5", "print")
        assertEquals(box(-1..1, 64..66, 5..5), out.blocks(), out)
    }

    @Test fun place11SneakRightClickGrabsAReleasedWallAgain() {
        // After release, a sneak right-click takes the wall again, so the next hold at yaw 90
        // moves it to x = -2. The dust marks the wall's centre.
        val out = play(*dirt(3), "mouse right down", "tick 1", "mouse left", "mouse right up", "tick 1", *sneak, "mouse right",
            *unsneak, "look 90 0", "mouse right down", "tick 1", "print")
        assertTrue("minecraft:dust 0.2 0.67 1.0 1.0 x2 at (0.50, 65.50, 2.50)" in out, out)
        assertEquals(box(-2..-2, 64..66, -1..1), out.blocks(), out)
    }

    @Test fun place12ShaperRaisesAFiveByFiveWallAroundWhatStands() {
        // dirt(4) is Shaper. Holding for 21 ticks raises a 5 × 5 wall at z 2 around the stone at 0
        // 66 2, which is kept.
        val out = play(*dirt(4), "place stone 0 66 2", "mouse right down", "tick 21", "mouse right up", "tick 1", "print")
        assertTrue("[Block Tracker] Shaper (Wall) Activated" in out && "[Shaper] Shaping Wall…" in out, out)
        assertEquals(box(-2..2, 64..68, 2..2) - "0 66 2 dirt" + "0 66 2 stone", out.blocks(), out)
    }

    @Test fun place13SneakRightClickCyclesTheShapeOnceInAirAndOnABlock() {
        // Sneak right-clicks aimed at the air and then at a block each move the shape on by one:
        // Stairs, then Platform. The later hold lays a 5 × 3 platform at y 66.
        val out = play(*dirt(4), *sneak, "look 0 -30", "mouse right", "look 0 60", "mouse right", *unsneak,
            "place stone 0 66 0", "move 0 3 0", "look 0 0", "mouse right down", "tick 1", "print")
        assertEquals(listOf("Stairs", "Platform"), Regex("\\[Shaper] Shape: (\\w+)").findAll(out).map { it.groupValues[1] }.toList(), out)
        assertEquals(box(-2..2, 66..66, 1..3) + "0 66 0 stone", out.blocks(), out)
    }

    @Test fun place14StairStepsFollowTheScrollWithinZeroAndUp() {
        // Holds the grave key while sending |n| wheel clicks in the direction of n's sign.
        val scroll = { n: Int -> arrayOf("key GRAVE_ACCENT down", *Array(Math.abs(n)) { "wheel ${Integer.signum(n)}" }, "key GRAVE_ACCENT up") }
        // Scrolling down once gives 0. Scrolling up three times gives steps 1, 2 and 3, so three
        // 3-wide steps rise one block per row. Scrolling down once removes the top row.
        val out = play(*dirt(4), *sneak, "look 0 -30", "mouse right", *unsneak, *scroll(-1), *scroll(3), "look 0 0",
            "mouse right down", "tick 1", "print", *scroll(-1), "tick 1", "print")
        assertTrue("[Shaper] Stairs steps: 0\n  [Shaper] Stairs steps: 1\n  [Shaper] Stairs steps: 2\n  [Shaper] Stairs steps: 3\n" in out, out)
        val three = box(-1..1, 64..64, 1..1) + box(-1..1, 65..65, 2..2) + box(-1..1, 66..66, 3..3)
        assertEquals(three, out.prints()[0].blocks(), out)
        assertEquals(three - box(-1..1, 66..66, 3..3), out.prints()[1].blocks(), out)
    }

    @Test fun place15JumpingForwardPlacesOneStairPerPress() {
        // Holding W while pressing Space leaves exactly one dirt block at x 0, y 64; its z is not
        // pinned.
        val out = play(*dirt(), "key W down", "key SPACE 30", "key W up", "print")
        assertTrue(out.blocks().single().matches(Regex("0 64 \\d+ dirt")), out)
    }

    @Test fun place16PuttingTheStaffAwayTearsDownWallAndTracker() {
        val out = play(*dirt(3), "mouse right down", "tick 1", "mouse left", "mouse right up", "tick 1", "wheel -1", "tick 1", "print",
            "wheel 1", *Array(4) { "key LEFT_ALT" }, "mouse right down", "tick 1", "wheel -1", "tick 1", "print")
        val (wall, bridge) = out.prints()
        assertEquals(emptySet<String>(), wall.blocks(), out)
        assertEquals(setOf("0 63 0 air"), bridge.blocks(), out)
        assertTrue("[Block Tracker] Deactivated" in bridge, out)
    }

    @Test fun place18QuickPickerChoosesAFavourite() {
        val out = play("staff", "ability 3", "look 0 -30", "mouse left", "key V", "click 279 81 right", "click 299 81 right",
            "key ESCAPE", "mouse left", "print", "wheel 1", "mouse left", "look 0 60", "mouse right", "print")
        assertTrue("[Blocks] No favorite blocks yet — favorite some in the block menu (V)." in out, out)
        assertTrue("item 1 minecraft:cobblestone at 302,172\n  item 1 minecraft:dirt at 322,172" in out.prints()[0], out)
        assertTrue("[Blocks] Selected block.minecraft.dirt" in out, out)
        assertEquals(setOf("0 64 1 dirt"), out.prints()[1].blocks(), out)
    }

    @Test fun place19AdjustScrollWalksTheActivePackAndWraps() {
        val out = play("staff", "ability 3", "key V", "button 🎒 Packs", "click 230 115", "click 239 83", "click 279 83",
            "key ESCAPE", "key GRAVE_ACCENT down", "wheel -1", "wheel -1", "key GRAVE_ACCENT up", "look 0 60", "mouse right", "print")
        assertTrue("[Quick Build] block.minecraft.dirt\n  [Quick Build] block.minecraft.stone\n" in out, out)
        assertEquals(setOf("0 64 1 stone"), out.blocks(), out)
    }
}
