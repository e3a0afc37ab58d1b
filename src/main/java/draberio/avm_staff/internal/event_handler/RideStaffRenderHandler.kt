package draberio.avm_staff.internal.event_handler

import net.minecraft.class_1309
import net.minecraft.class_1802
import net.minecraft.class_310
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.ClientRideState
import net.minecraft.class_1799

/**
 * Decides visibility of the command-block staff and of riding players
 * while a staff ride is active.
 */
object RideStaffRenderHandler {
    /**
     * While true, [shouldHidePlayer] never hides anyone.
     */
    var guiEntityRender: Boolean = false

    /**
     * Returns true if the given held stack should be hidden this frame.
     * Only affects the command-block staff itself (never other items) and
     * only when [entity] is the local player while mounted.
     */
    fun shouldHideHeldStaff(
        entity: class_1309,
        stack: class_1799
    ): Boolean {
        val mc = class_310.method_1551()
        // Identity comparison against the local client player; other players' staffs are never
        // hidden here.
        return (entity === mc.field_1724)
                && RideHandler.mounted
                && StaffUtil.getItemInStaff(stack) == class_1802.field_8866
    }

    fun shouldHidePlayer(entity: class_1309): Boolean {
        if (guiEntityRender) return false
        val mc = class_310.method_1551()
        // The local player is checked against the local flag because its own ride state may not be
        // in ClientRideState.
        if (entity === mc.field_1724 && RideHandler.mounted) return true
        // Other entities are hidden by UUID from the riding state kept by ClientRideState.
        return ClientRideState.isRiding(entity.method_5667())
    }
}
