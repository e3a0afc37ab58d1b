/*
 * Plays input scripts through play() and checks the printed world and screen state. The settings
 * command is refused with no screen opened before the "permission 2" line and opens the control
 * screen after it, and a right-click in placement mode puts stone on the block the player looks
 * at.
 */
package draberio.avm_staff

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The stand-in host boots the mod with its mixins and takes a player's input lines (README's start). */
class StartTest {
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
