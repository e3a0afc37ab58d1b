package draberio.avm_staff.commandblock

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import draberio.avm_staff.internal.screen.CommandCategory
import draberio.avm_staff.internal.screen.CommandData
import draberio.avm_staff.internal.screen.Commands

/**
 * Key hierarchy for the staff abilities and commands. Keys are dot-separated
 * paths; [isDisabled] denies a key when it or any of its ancestors is in the
 * disabled set.
 */
object StaffTree {

    /** Node in the tree. [children] empty for leaf abilities. */
    class Node(val key: String, val label: String, val icon: class_1799, val children: List<Node> = emptyList())

    private fun stack(item: class_1792): class_1799 = class_1799(item)

    /** Top-level abilities (commands are listed in [COMMANDS]). */
    val ABILITIES: List<Node> = listOf(
        Node("beam", "Beam", stack(class_1802.field_8719), listOf(
            Node("beam.hold",  "Hold",  stack(class_1802.field_8276)),
            Node("beam.bound", "Bound", stack(class_1802.field_23983)),
        )),
        Node("electrify", "Electrify", stack(class_1802.field_27051)),
        Node("placement", "Placement", stack(class_1802.field_20390), listOf(
            Node("placement.single", "Single Block", stack(class_1802.field_20391)),
            Node("placement.fill", "Fill", stack(class_1802.field_8615), listOf(
                Node("placement.fill.solid", "Solid Block", stack(class_1802.field_20395)),
                Node("placement.fill.air",   "Air / Remove", stack(class_1802.field_8077)),
            )),
            Node("placement.tracker", "Block Tracker", stack(class_1802.field_8366), listOf(
                Node("placement.tracker.floor",   "Floor Maker",  stack(class_1802.field_8291)),
                Node("placement.tracker.defense", "Defense Wall", stack(class_1802.field_8392)),
                Node("placement.tracker.shaper",  "Shaper", stack(class_1802.field_16482), listOf(
                    Node("placement.tracker.shaper.wall",     "Wall",     stack(class_1802.field_8337)),
                    Node("placement.tracker.shaper.stairs",   "Stairs",   stack(class_1802.field_8481)),
                    Node("placement.tracker.shaper.platform", "Platform", stack(class_1802.field_20389)),
                )),
            )),
        )),
        Node("projectile", "Projectile", stack(class_1802.field_8107), listOf(
            Node("projectile.normal",   "Normal mode",       stack(class_1802.field_8102)),
            Node("projectile.advanced", "Advanced Control",  stack(class_1802.field_27070)),
            Node("projectile.control",  "Control Projectiles", stack(class_1802.field_8449)),
            Node("projectile.type.arrow",  "Arrow",  stack(class_1802.field_8107)),
            Node("projectile.type.fireball", "Fireball", stack(class_1802.field_8814)),
            Node("projectile.type.tnt",    "TNT",     stack(class_1802.field_8626)),
            Node("projectile.type.food",   "Food",    stack(class_1802.field_8176)),
            Node("projectile.type.custom", "Custom Projectiles", stack(class_1802.field_8448)),
        )),
        Node("shield", "Shield", stack(class_1802.field_8255)),
        Node("commands", "Commands", stack(class_1802.field_8866)),
    )

    /**
     * One entry per [CommandCategory] except CUSTOM, each holding that
     * category's commands, followed by a single "Custom Commands" node.
     */
    val COMMANDS: List<Node> by lazy {
        // CUSTOM is left out of this mapping; it gets one fixed "cmd.custom" node appended after
        // the categories instead.
        val categories = CommandCategory.entries
            .filter { it != CommandCategory.CUSTOM }
            .map { cat ->
                val nodeName = cat.name.lowercase()
                // Category keys use the lowercased enum name, matching what commandKey builds, so
                // child keys nest under this prefix and isDisabled on a command also checks its
                // category.
                val nodeKey = "cmd.$nodeName"
                // The category takes the icon of its first command, or the fallback item when the
                // category has no commands.
                val nodeIcon = Commands.ALL_COMMANDS.filter { it.category == cat }.firstOrNull()?.icon
                    ?: stack(class_1802.field_8407)
                // Order of children follows Commands.ALL_COMMANDS; anything past the 48th command
                // of a category gets no node.
                val children = Commands.ALL_COMMANDS
                    .filter { it.category == cat }
                    .take(48) // at most 48 commands per category
                    .map { cmd ->
                        Node("cmd.$nodeName.${cmd.id}", cmd.name, cmd.icon)
                    }
                // Label is the enum name lowercased with only its first letter raised, e.g.
                // "BUILDING" becomes "Building".
                Node(nodeKey, nodeName.replaceFirstChar { it.uppercase() }, nodeIcon, children)
            }
        // Built lazily on first access; the custom node has no children.
        categories + Node("cmd.custom", "Custom Commands", stack(class_1802.field_8674))
    }

    /** Builds the key of a command: "cmd.<lowercased category>.<id>". */
    fun commandKey(category: String, id: String): String =
        "cmd.${category.lowercase()}.$id"

    /** Runtime check — true if [key] or any ancestor is in the disabled set. */
    fun isDisabled(key: String): Boolean {
        val disabled = CommandBlockConfig.disabledStaffKeys
        // An empty disabled set allows every key without scanning it.
        if (disabled.isEmpty()) return false
        // Check the full key, then each dot-separated prefix: "a.b.c" → "a.b.c", "a", "a.b".
        var idx = key.indexOf('.')
        // The exact key is tested first; prefixes are then tested shortest first, e.g.
        // "placement.fill.air" checks "placement", then "placement.fill".
        if (key in disabled) return true
        while (idx >= 0) {
            // A prefix ends before each dot, so "a.bc" never matches a disabled "a.b"; a key with
            // no dot only gets the exact check.
            val prefix = key.substring(0, idx)
            if (prefix in disabled) return true
            // Searching from idx + 1 moves to the next dot, so consecutive dots yield an empty
            // prefix segment rather than looping.
            idx = key.indexOf('.', idx + 1)
        }
        return false
    }
}
