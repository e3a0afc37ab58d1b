package draberio.avm_staff.internal.command

/** A user-defined command with a name and the command text to execute. */
data class CustomCommand(
    var name: String,
    var command: String,
    /** Registry id of the icon item (e.g. "minecraft:diamond"). */
    var icon: String = "minecraft:command_block",
)
