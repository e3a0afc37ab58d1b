package draberio.avm_staff

import org.junit.jupiter.api.Assertions.assertEquals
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

    /**
     * The player starts at z 0.5. The pig at z 3.5 is in front for the beam. Electrify must still
     * move the player, but less than a quarter as far as the beam.
     */
    @Test fun useSlowdownIsLiftedForTheBeamButNotForElectrify() {
        fun walked(setup: String) = prints("staff", setup, "tick", "mouse right down", "key W 10", "print")[0].z("Steve") - 0.5
        val beam = walked("spawn pig 0.5 64 3.5")
        val electrify = walked("ability 2")
        assertTrue(electrify > 0.0 && beam > 4 * electrify, "beam $beam, electrify $electrify")
    }

    /**
     * The three prints come before riding, during the ride after SPACE and G, and with the
     * inventory open after E.
     */
    @Test fun ridingHidesTheHeldStaffWhileTheInventoryStillShowsTheRider() {
        val (before, riding, inventory) = prints("staff", "print", "tick", "key SPACE", "key G", "print", "key E", "print")
        val staff = "  held 1 avm_staff:staff with model avm_staff:staff#inventory\n"
        assertEquals(staff + "  held 1 minecraft:command_block with model minecraft:command_block#\n", before.drawn)
        val model = "  geo avm_staff:geo/ride_staff.geo.json, texture avm_staff:textures/ride_staff.png, tick "
        assertEquals("${model}0.0, playing animation.ride_staff.hover\n" + staff, riding.drawn) // the ride layer's staff, not the hand's (no command block in it)
        // The inventory frame draws the player, and the ride animation's tick has moved from 0.0
        // to 1.0 between the two prints.
        assertEquals("  player Steve\n${model}1.0, playing animation.ride_staff.hover\n" + staff, inventory.drawn)
    }
}
