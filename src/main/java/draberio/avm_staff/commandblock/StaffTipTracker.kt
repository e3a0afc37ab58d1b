package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1802
import net.minecraft.class_243
import net.minecraft.class_310
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.internal.networking.c2s.play.UpdateStaffTipC2SPacket

/**
 * Holds the most recently captured world position of the staff tip and, via
 * [tickSync], sends it to the server while a command block staff is held.
 * A tip older than 300 ms is ignored, and it is only re-sent once it has moved.
 */
@Environment(EnvType.CLIENT)
object StaffTipTracker {
    /**
     * Volatile because capture may be called from a thread other than the client tick thread.
     */
    @Volatile
    private var tip: class_243? = null

    @Volatile
    private var captureTimeMs: Long = 0

    /**
     * Only read and written in tickSync, so it is not volatile.
     */
    private var lastSent: class_243? = null

    /** Stores [worldTip] as the current tip together with the capture time. */
    fun capture(worldTip: class_243) {
        tip = worldTip
        captureTimeMs = System.currentTimeMillis()
    }

    /**
     * A tip that has not been captured for 300 ms is treated as missing, so no update is sent from
     * a stale position.
     */
    private fun fresh(): class_243? =
        if (System.currentTimeMillis() - captureTimeMs < 300L) tip else null

    /** Once per client tick: held staff + fresh tip → UpdateStaffTipC2SPacket. */
    fun tickSync() {
        val player = class_310.method_1551().field_1724 ?: return
        val staff = player.method_6047()
        if (StaffUtil.getItemInStaff(staff) != class_1802.field_8866) return

        val t = fresh() ?: return
        val last = lastSent
        // method_1025 is the squared distance, so 0.02 corresponds to moving about 0.14 blocks.
        if (last == null || last.method_1025(t) > 0.02) {
            UpdateStaffTipC2SPacket(t.field_1352, t.field_1351, t.field_1350).sendToServer()
            lastSent = t
        }
    }
}
