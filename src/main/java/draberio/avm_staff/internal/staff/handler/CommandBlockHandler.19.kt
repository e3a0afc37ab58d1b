package draberio.avm_staff.internal.staff.handler

import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_243
import opekope2.avm_staff.api.staff.StaffHandler

class CommandBlockHandler : StaffHandler() {
    companion object {
        /**
         * Mutable pos lets a light be moved without rebuilding the record, while level stays
         * fixed; as a data class, equality and hashing include pos.
         */
        private data class StaffLight(var pos: class_2338, val level: Int)

        private data class KnownTip(val pos: class_243, val time: Long)

        /**
         * Growth state for one shaped build, keyed by block type, origin and facing; placed
         * positions accumulate in blocks and stairPlaced, and the nullable stair fields stay null
         * until set.
         */
        private class ShaperBuild(
            val blockType: class_2248,
            val origin: class_2338,
            val facing: class_2350,
            val blocks: MutableList<class_2338> = mutableListOf(),
            var growHeight: Int = 0,
            var lastGrowTick: Long = 0L,

            var baseColumns: List<class_2338>? = null,
            var stairAnchor: class_2338? = null,
            var stairFacing: class_2350? = null,
            val stairPlaced: MutableSet<class_2338> = mutableSetOf()
        )

        // Shield dome state: radius, active flag, and remaining / maximum durability
        data class ShieldDomeData(
            var radius: Double,
            var active: Boolean,
            var durabilityLeft: Double = 0.0,
            var maxDurability: Double = 0.0
        )
    }

    /**
     * Offset measured along forward, left and up axes rather than world coordinates.
     */
    data class RelativePosition(val forward: Double, val left: Double, val up: Double)
}
