package draberio.avm_staff

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The stand-in host boots the mod with its mixins and takes a player's input lines (README's start). */
class StartTest {


    @Test fun worldTickReachesServerWorldMixin() {
        val out = play("staff", "ability 2", "spawn zombie 0.5 64 2.5", "look 0 20", "mouse right down", "mouse right up",
            "print", "tick 2", "print")
        val spark = "electric_spark x3 at (0.50, 64.98, 2.50) spread (0.30, 0.30, 0.30) speed 0.08"
        assertTrue("tags [avm_cb_electrified]" in out.after("print"), out)
        assertFalse(spark in out.after("print"), out)
        assertTrue(spark in out.substringAfter("> tick 2"), out)
    }

    @Test fun undoAnswersNothingToUndo() {
        assertTrue("[Command] Nothing to undo" in play("/commandstaff undo", "print").after("print"))
    }

    @Test fun settingsNeedPermissionLevelTwo() {
        val out = play("/commandstaff settings", "print", "permission 2", "/commandstaff settings", "print")
        val refused = out.substringBefore("> permission 2")
        assertTrue("screen: none" in refused && "Incorrect argument for command" in refused, out)
        assertTrue("screen: \"Command Staff — Control\" (StaffDisableTreeScreen)" in out.substringAfter("> permission 2"), out)
    }

    @Test fun rightClickWithPlacementPlacesTheSelectedBlockWhereThePlayerLooks() {
        val out = play("staff", "ability 3", "key V", "click 239 81", "look 0 60", "mouse right", "print")
        assertTrue("block 0 64 1 minecraft:stone\n" in out.after("print"), out)
    }
}
