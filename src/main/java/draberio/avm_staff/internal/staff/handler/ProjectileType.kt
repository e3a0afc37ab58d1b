/*
 * Lists the four projectile kinds the staff fires, each with a label, colour prefix and
 * description for chat text. fromIndex turns a stored index into an entry, and the two text
 * helpers prepend the colour or a gray code.
 */
package draberio.avm_staff.internal.staff.handler

import net.minecraft.class_2561

/**
 * Projectile types for the staff cannon.
 */
enum class ProjectileType(val displayName: String, val color: String, val description: String) {
    /**
     * Order matters: index 0, ARROW, is what getProjectileType returns for a player with no stored
     * index.
     */
    ARROW("Arrow Cannon", "§a", "Launches arrows"),
    FIREBALL("Fireball Cannon", "§6", "Shoots explosive fireballs"),
    TNT("TNT Cannon", "§c", "Launches primed TNT"),
    FOOD("Food Cannon", "§e", "Throws random food items");

    companion object {
        fun fromIndex(index: Int): ProjectileType {
            // Indexes wrap by the entry count, e.g. 5 gives FIREBALL.
            return entries[index % entries.size]
        }
    }

    /**
     * Colour prefix followed by the name, e.g. "§aArrow Cannon".
     */
    fun getDisplayText(): class_2561 {
        return class_2561.method_43470(color + displayName)
    }

    fun getDescriptionText(): class_2561 {
        return class_2561.method_43470("§7" + description)
    }
}
