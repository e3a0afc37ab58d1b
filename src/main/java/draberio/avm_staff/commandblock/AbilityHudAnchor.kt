/*
 * Four edge anchors for the ability HUD, with a horizontal flag, wrap-around cycling and display
 * labels.
 */
package draberio.avm_staff.commandblock

enum class AbilityHudAnchor {
    LEFT, RIGHT, TOP, BOTTOM;
    val isHorizontal: Boolean get() = this == TOP || this == BOTTOM
    /**
     * Wraps around in declaration order: BOTTOM (ordinal 3) gives (3 + 1) % 4 = 0, which is LEFT.
     */
    fun next(): AbilityHudAnchor = entries[(ordinal + 1) % entries.size]
    fun label(): String = when (this) {
        LEFT   -> "Left"
        RIGHT  -> "Right"
        TOP    -> "Top"
        BOTTOM -> "Bottom"
    }
}
