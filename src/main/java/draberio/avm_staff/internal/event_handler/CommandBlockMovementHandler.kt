package draberio.avm_staff.internal.event_handler

import net.minecraft.class_1657
import net.minecraft.class_1802

import opekope2.avm_staff.util.StaffUtil

import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent

/**
 * Decides whether item-use slowdown is suppressed while the staff holds a command block
 * with ability 1, 3 or 4 selected.
 */
object CommandBlockMovementHandler {
    /**
     * Returns false unless the staff holds a command block; a missing ability component counts as
     * ability 1, which suppresses the slowdown.
     */
    fun suppressUseSlowdown(player: class_1657): Boolean {
        val stack = player.method_6047()
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return false

        val ability = stack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility

        // Only abilities 1, 3 and 4 suppress it; every other ability keeps the normal slowdown.
        return ability == 1
            || ability == 3
            || ability == 4
    }
}
