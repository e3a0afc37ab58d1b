package draberio.avm_staff.internal.staff.handler

/**
 * Modes for the beam abilities.
 */
enum class BeamMode(val displayName: String) {
    /**
     * HOLD comes first, so it is the entry at ordinal 0.
     */
    HOLD("Hold"),
    BOUND("Bound");
}
