package draberio.avm_staff.internal.event_handler

/**
 * Describes which riding mode is currently active.
 * HOVER   — idle bob.
 * ASCEND  — Space only, straight rise.
 * FORWARD — Space + any movement key, fast flight.
 */
enum class RideMode { HOVER, ASCEND, FORWARD }
