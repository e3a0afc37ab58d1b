package draberio.avm_staff

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The client mixins join the mod's mouse, ride, use and render hooks to the game (through the host's loader and input). */
class ClientHooksTest {
    /** What each print showed, in order. */
    private fun prints(vararg lines: String): List<String> = play(*lines).prints()

    /** The z coordinate of the first entity line naming [what]. */
    private fun String.z(what: String): Double =
        Regex("""$what" at \([-\d.]+, [-\d.]+, ([-\d.]+)\)""").find(this)!!.groupValues[1].toDouble()

    /** The players and held items the frame and screen drew. */
    private val String.drawn get() = Regex("drew:\n((?: {2}.*\n)*)").find(this)!!.groupValues[1]

    @Test fun wheelWithZHeldChangesTheSelectedAbility() {
        val (shown) = prints("staff", "key Z down", "wheel -1", "key Z up", "print")
        assertTrue("[Staff] Electrify" in shown && "selectedAbility=2" in shown, shown)
        assertTrue("player: slot 0," in shown, shown)
    }

    @Test fun wheelWithGraveHeldChangesTheAbilitySetting() {
        val (shown) = prints("staff", "key GRAVE_ACCENT down", "wheel 1", "key GRAVE_ACCENT up", "print")
        assertTrue("[Beam] Distance: 5.5" in shown && "player: slot 0," in shown, shown)
    }

    @Test fun leftClickWithTheBeamLaunchesTheHeldEntity() {
        val (held, launched) = prints("staff", "spawn pig 0.5 64 3.5", "mouse right down", "tick 3", "print", "mouse left", "tick 2", "print")
        assertTrue("tags [forceHold]" in held, held)
        assertFalse("forceHold" in launched, launched)
        assertTrue(launched.z("Pig") > held.z("Pig") + 4.0, launched)
    }

    @Test fun leftClickOnABlockInFillModeSetsTheFirstCorner() {
        val (shown) = prints("staff", "ability 3", "key V", "click 239 81", "key LEFT_ALT", "look 0 60", "mouse left", "print")
        assertTrue("[Placement] Mode: Fill" in shown && "[Fill] Pos1 (0, 63, 1)" in shown, shown)
        assertFalse("block 0 63 1" in shown, shown)
    }

    @Test fun mountedPlayerFliesForwardAndCrashesOnLanding() {
        val (mounted, flying, landed) = prints("staff", "tick", "key SPACE", "key G", "print",
            "look 0 -10", "key SPACE down", "key W down", "tick 10", "print", "look 0 40", "tick 10", "print")
        assertTrue("[Staff Ride] Mounted" in mounted, mounted)
        assertTrue(flying.z("Steve") > 8.0 && "main hand 1 avm_staff:staff" in flying, flying)
        assertTrue("[Staff] Crashed!" in landed && "\"item.avm_staff.staff\"" in landed && "main hand 0 minecraft:air" in landed, landed)
    }

    @Test fun boundBeamUseContinuesAfterTheKeyIsReleased() {
        val (shown) = prints("staff", "key LEFT_ALT", "spawn pig 0.5 64 3.5", "tick", "mouse right", "tick 3", "print")
        assertTrue("[Beam] Grabbed: Pig" in shown && "tags [bounded]" in shown, shown)
        assertTrue(", using 1 avm_staff:staff," in shown, shown)
    }

    @Test fun useSlowdownIsLiftedForTheBeamButNotForElectrify() {
        fun walked(setup: String) = prints("staff", setup, "tick", "mouse right down", "key W 10", "print")[0].z("Steve") - 0.5
        val beam = walked("spawn pig 0.5 64 3.5")
        val electrify = walked("ability 2")
        assertTrue(electrify > 0.0 && beam > 4 * electrify, "beam $beam, electrify $electrify")
    }

    @Test fun ridingHidesTheHeldStaffWhileTheInventoryStillShowsTheRider() {
        val (before, riding, inventory) = prints("staff", "print", "tick", "key SPACE", "key G", "print", "key E", "print")
        val staff = "  held 1 avm_staff:staff with model avm_staff:staff#inventory\n"
        assertEquals(staff + "  held 1 minecraft:command_block with model minecraft:command_block#\n", before.drawn)
        assertEquals(staff, riding.drawn) // the ride layer's staff, not the hand's (no command block in it)
        assertEquals("  player Steve\n" + staff, inventory.drawn)
    }
}
