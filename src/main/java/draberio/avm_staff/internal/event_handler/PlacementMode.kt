/*
 * Four block-placement modes, each mapped by getDisplayName to a readable label through an
 * exhaustive when.
 */
package draberio.avm_staff.internal.event_handler

enum class PlacementMode {
    SINGLE_BLOCK,
    FILL,
    ATTACK_TRACKER,
    BLOCK_TRACKER;

    fun getDisplayName(): String = when (this) {
        SINGLE_BLOCK -> "Single Block"
        FILL -> "Fill"
        ATTACK_TRACKER -> "Attack Tracker"
        BLOCK_TRACKER -> "Block Tracker"
    }
}
