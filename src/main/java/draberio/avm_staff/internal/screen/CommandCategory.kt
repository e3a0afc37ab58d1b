/*
 * Names nine command categories, and their declared order sets each constant's ordinal.
 */
package draberio.avm_staff.internal.screen

enum class CommandCategory {
    EFFECTS,
    ENCHANTMENTS,
    EXPERIENCE,
    ATTRIBUTES,
    MISC,
    GIVE,
    MODIFY,
    STRUCTURE,
    CUSTOM
}
