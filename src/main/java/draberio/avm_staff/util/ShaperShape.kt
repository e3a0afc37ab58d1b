/*
 * Lists the Shaper shapes with their cycle order and display names. cycleShaperShape advances with
 * getNext, and disabledModeForUse lowercases the entry name into a staff-tree key such as
 * "placement.tracker.shaper.stairs".
 */
package draberio.avm_staff.util

/**
 * Renaming an entry changes its staff-tree key, since the key comes from name.lowercase().
 */
enum class ShaperShape {
    WALL, STAIRS, PLATFORM;
    
    fun getNext(): ShaperShape = when (this) {
        WALL -> STAIRS
        STAIRS -> PLATFORM
        PLATFORM -> WALL
    }
    
    fun getDisplayName(): String = when (this) {
        WALL -> "Wall"
        STAIRS -> "Stairs"
        PLATFORM -> "Platform"
    }
}
