/*
 * Draws one centred line naming the controls for the selected ability of the held staff, but only
 * when the item inside the staff matches the item checked in render(). hintFor maps the ability
 * number to a string. For abilities 1 and 3 it reads client state: the beam target, the placement
 * mode and the tracker mode. A null result means no line is drawn.
 */
package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.event_handler.CommandBlockUseHoldHandler
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode

/**
 * Context hint line with the controls for the currently selected
 * command-block ability. Only rendered while holding a command block staff.
 */
@Environment(EnvType.CLIENT)
object ShaperHudHint {

    /** The hint for [ability], or null when there is nothing to explain. */
    private fun hintFor(ability: Int): String? = when (ability) {
        // Only while an entity is held, and not while beam mode is bound.
        1 -> {
            val player = class_310.method_1551().field_1724
            // Ability 1 shows its hint only when ClientBeamState has a target for this player and
            // beamModeBound is false; otherwise it shows nothing.
            if (player != null && ClientBeamState.target(player.method_5667()) != null && !CommandBlockUseHoldHandler.beamModeBound)
                "§eLeft Click §7to launch the held entity"
            else null
        }

        2 ->
            "§eShift + Right Click §7to un-electrify"

        // Ability 3 depends on the client placement mode, and in BLOCK_TRACKER mode also on the
        // tracker mode. Any other mode draws nothing.
        3 -> when (ClientPlacementState.placementMode) {
            PlacementMode.SINGLE_BLOCK -> "§eShift + Hold §7to paint a trail"
            PlacementMode.FILL         -> "§eShift + Right Click §7to switch Solid / Air-Remove"
            PlacementMode.BLOCK_TRACKER -> when (ClientPlacementState.blockTrackerMode) {
                BlockTrackerMode.SHAPER       -> "§eShift + Right Click §7to change shape"
                BlockTrackerMode.DEFENSE_WALL -> "§eLeft §7let go   §eShift+Left §7push   §eShift+Right §7re-grab"
                else                          -> null
            }
            else                       -> null
        }

        else -> null
    }

    fun render(context: class_332) {
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return
        val staff = player.method_6047()
        if (StaffUtil.getItemInStaff(staff) != class_1802.field_8866) return

        // AbilityDataComponent(1) is passed as the default value, so a staff with no stored
        // selection shows the ability 1 hint.
        val ability = staff.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1)).selectedAbility
        val hint = hintFor(ability) ?: return

        val centerX = client.method_22683().method_4486() / 2
        // The line sits at y = 56 px when the ability HUD is anchored at the top and at 6 px
        // otherwise.
        val top = if (CommandBlockConfig.abilityHudAnchor == AbilityHudAnchor.TOP) 56 else 6

        context.method_27534(client.field_1772, class_2561.method_43470(hint), centerX, top, 0xFFFFFF)
    }
}
