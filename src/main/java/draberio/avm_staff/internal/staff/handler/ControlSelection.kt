/*
 * Lists the choices for which pooled controlled entity is loaded or shot: RANDOM plus one entry
 * per ProjectileType, each with a label, colour prefix, the type it maps to and an icon stack. The
 * declaration order sets the bit positions in the pool mask sent to the client. fromIndex wraps
 * any integer into range, so the stored selection index can be stepped either way.
 */
package draberio.avm_staff.internal.staff.handler

import net.minecraft.class_1799
import net.minecraft.class_1802

/**
 * Selectable projectile options, each with a display colour and icon.
 */
enum class ControlSelection(
    val displayName: String,
    val color: String,
    val projectileType: ProjectileType?,
    val icon: class_1799
) {
    /**
     * RANDOM has no projectile type; spawnControlledProjectile then picks a random type the player
     * owns.
     */
    RANDOM("Random", "§f", null, class_1799(class_1802.field_8449)),
    ARROW("Arrow", "§a", ProjectileType.ARROW, class_1799(class_1802.field_8107)),
    FIREBALL("Fireball", "§6", ProjectileType.FIREBALL, class_1799(class_1802.field_8814)),
    TNT("TNT", "§c", ProjectileType.TNT, class_1799(class_1802.field_8626)),
    FOOD("Food", "§e", ProjectileType.FOOD, class_1799(class_1802.field_8176));

    companion object {
        fun fromIndex(i: Int): ControlSelection {
            val size = entries.size
            // With 5 entries, 7 gives 2 (FIREBALL) and -1 gives ((-1 % 5) + 5) % 5 = 4 (FOOD).
            val safeIndex = ((i % size) + size) % size
            return entries[safeIndex]
        }
    }
}
