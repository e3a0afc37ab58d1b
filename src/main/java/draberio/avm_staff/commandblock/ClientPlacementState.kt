/*
 * Holds the client's placement mode and block-tracker mode, which set always writes together;
 * isShaper combines the two into one check.
 */
package draberio.avm_staff.commandblock

import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode

object ClientPlacementState {
    @Volatile var placementMode: PlacementMode = PlacementMode.SINGLE_BLOCK
        private set
    @Volatile var blockTrackerMode: BlockTrackerMode = BlockTrackerMode.FLOOR_MAKER
        private set

    fun set(placement: PlacementMode, blockTracker: BlockTrackerMode) {
        placementMode = placement
        blockTrackerMode = blockTracker
    }

    /**
     * SHAPER counts only when placement is BLOCK_TRACKER, so isShaper is false for any other
     * placement mode.
     */
    fun isShaper(): Boolean = placementMode == PlacementMode.BLOCK_TRACKER &&
        blockTrackerMode == BlockTrackerMode.SHAPER
}
