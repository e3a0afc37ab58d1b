/*
 * Defines the three block-tracker modes, their cycle order and labels. The handler dispatches its
 * placement tick on the mode; cycleBlockTrackerMode steps with getNext, while cyclePlacementMode
 * steps by ordinal.
 */
package draberio.avm_staff.util

import net.minecraft.class_2561

/**
 * Modes available for the block tracker.
 */
enum class BlockTrackerMode {
    FLOOR_MAKER,
    DEFENSE_WALL,
    SHAPER;
    
    /**
     * Wraps from SHAPER to FLOOR_MAKER. cyclePlacementMode steps by ordinal instead, so the
     * declaration order must match this cycle.
     */
    fun getNext(): BlockTrackerMode = when (this) {
        FLOOR_MAKER -> DEFENSE_WALL
        DEFENSE_WALL -> SHAPER
        SHAPER -> FLOOR_MAKER
    }
    
    /**
     * Labels carry their own colour prefix.
     */
    fun getDisplayName(): class_2561 = when (this) {
        FLOOR_MAKER -> class_2561.method_43470("§aFloor Maker")
        DEFENSE_WALL -> class_2561.method_43470("§cDefense Wall")
        SHAPER -> class_2561.method_43470("§dShaper")
    }
}
