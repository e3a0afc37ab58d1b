package draberio.avm_staff.internal.event_handler

import net.minecraft.class_1657
import net.minecraft.class_1802
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent

object CommandBlockUseHoldHandler {

    /** Whether the command block beam is in bound mode. */
    var beamModeBound: Boolean = false

    /**
     * Toggles between bound and non-bound; shouldKeepUsing returns false whenever this is off.
     */
    fun onCycleBeamMode() {
        beamModeBound = !beamModeBound
    }

    /** True when bound, a command block staff is in the main hand and ability 1 is selected. */
    fun shouldKeepUsing(player: class_1657): Boolean {
        // Checked first so the main-hand item is only read while bound mode is on.
        if (!beamModeBound) return false

        val staff = player.method_6047()
        val item = StaffUtil.getItemInStaff(staff)
        if (item != class_1802.field_8866) return false

        // Ability 1 is assumed when none is selected
        val abilityData = staff.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        )

        // A staff with no selected-ability component counts as ability 1 through the default
        // above.
        return abilityData.selectedAbility == 1
    }

    /** True when a command block staff is in the main hand. */
    fun shouldBlockEntityInteraction(player: class_1657): Boolean {
        val staff = player.method_6047()
        val item = StaffUtil.getItemInStaff(staff)
        return item == class_1802.field_8866
    }
}
