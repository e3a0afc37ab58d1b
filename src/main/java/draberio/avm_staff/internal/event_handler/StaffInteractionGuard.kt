package draberio.avm_staff.internal.event_handler

import net.minecraft.class_1657
import net.minecraft.class_1802
import opekope2.avm_staff.util.StaffUtil

/**
 * Checks whether a player holds the command-block staff in the main hand.
 */
object StaffInteractionGuard {
    /**
     * Uses identity comparison on the item singleton, matching the inequality checks in
     * RideHandler.
     */
    fun holdingCommandStaff(player: class_1657): Boolean =
        StaffUtil.getItemInStaff(player.method_6047()) === class_1802.field_8866
}
