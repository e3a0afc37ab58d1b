/*
 * Holds the mutable settings for one command, with a default for each field.
 */
package draberio.avm_staff.internal.screen

data class CommandConfig(
    var durationSeconds: Int = 30,
    var amplifier: Int = 0,
    var showParticles: Boolean = true,
    var amount: Int = 1,
    var targetText: String = ""
)
