/*
 * Describes one selectable command: its id, display name, icon, category and starting settings,
 * plus two flags that default to false.
 */
package draberio.avm_staff.internal.screen

import net.minecraft.class_1799

data class CommandData(
    val id: String,
    val name: String,
    val icon: class_1799,
    val category: CommandCategory,
    val defaultConfig: CommandConfig,
    val avmExclusive: Boolean = false, // Flag for A.V.M exclusive commands
    val hidden: Boolean = false
)
