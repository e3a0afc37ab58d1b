package draberio.avm_staff.internal.event_handler

import net.minecraft.class_1309
import net.minecraft.class_1675
import net.minecraft.class_1802
import net.minecraft.class_239
import net.minecraft.class_310

import opekope2.avm_staff.util.StaffUtil

import org.lwjgl.glfw.GLFW

import draberio.avm_staff.commandblock.ClientPlacementState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.ControlProjectileHud
import draberio.avm_staff.commandblock.QuickBlockHud
import draberio.avm_staff.commandblock.QuickCommandHud
import draberio.avm_staff.commandblock.QuickProjectileHud
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.networking.c2s.play.ControlLoadC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ElectrifyEntityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.LaunchHeldEntityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.PushDefenseWallC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ReleaseDefenseWallC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ReselectDefenseWallC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetFillPos1C2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleBoundBeamC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleFillModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UnelectrifyC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UnelectrifyEntityC2SPacket
import draberio.avm_staff.util.BlockTrackerMode

/**
 * Handles mouse input for the command block system (quick choose grids,
 * projectile control UI interactions and staff ability clicks).
 */
object CommandBlockMouseHandler {
    /** Max aim distance for electrifying mobs. */
    private const val ELECTRIFY_REACH = 6.0

    /** Closes any open quick-HUD overlays if the player no longer holds a command block in the staff. */
    private fun closeQuickHudsIfStaffGone() {
        val client = class_310.method_1551()
        // A null player counts as not holding, so every open quick HUD is closed.
        val holding = client.field_1724?.method_6047()?.let { StaffUtil.getItemInStaff(it) } == class_1802.field_8866
        if (holding) return
        // Each HUD is checked separately, so any combination left open is closed.
        if (QuickCommandHud.isOpen) QuickCommandHud.close()
        if (QuickProjectileHud.isOpen) QuickProjectileHud.close()
        if (QuickBlockHud.isOpen) QuickBlockHud.close()
    }

    /** Returns true if the scroll event was consumed. */
    fun handleScroll(vertical: Double): Boolean {
        // Priority order: open quick grids, then projectile control, then the staff key modifiers;
        // the first match consumes the scroll.
        val client = class_310.method_1551()
        if (client.field_1724 == null) return false

        closeQuickHudsIfStaffGone()

        // Quick Command Choose grid — intercept all scroll
        if (QuickCommandHud.isOpen) {
            // Positive vertical means the wheel moved up, which maps to -1 (previous entry).
            QuickCommandHud.scroll(if (vertical > 0) -1 else 1)
            return true
        }

        // Quick Projectile Choose grid — intercept all scroll
        if (QuickProjectileHud.isOpen) {
            QuickProjectileHud.scroll(if (vertical > 0) -1 else 1)
            return true
        }

        // Quick Block Choose (in-game) — intercept all scroll
        if (QuickBlockHud.isOpen) {
            QuickBlockHud.scroll(if (vertical > 0) -1 else 1)
            return true
        }

        // Projectile Control Mode — intercept scroll to cycle through projectile slots
        if (ControlProjectileHud.active) {
            // Scroll up = previous slot (lower index), scroll down = next slot
            ControlProjectileHud.scroll(if (vertical > 0) -1 else 1)
            return true
        }

        // The non-null assertion is backed by the null check at the top of this method.
        val staffStack = client.field_1724!!.method_6047()
        if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return false

        // The mode key takes precedence over the adjust-setting key when both are held.
        val isModeKeyHeld = CommandBlockKeyBindingHandler.changeStaffMode.method_1434()
        if (isModeKeyHeld) {
            CommandBlockKeyBindingHandler.onMouseScroll(vertical)
            return true
        } else if (CommandBlockKeyBindingHandler.adjustSetting.method_1434()) {
            CommandBlockKeyBindingHandler.onAdjustSettingScroll(vertical)
            return true
        }
        // A plain scroll without a modifier key goes on to the game so hotbar scrolling still
        // works.
        return false
    }


    /**
     * Returns true if the event was consumed and should not reach the game.
     */
    fun handleButton(button: Int, action: Int): Boolean {
        // Returning false lets the event reach vanilla input handling.
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return false

        // Never intercept mouse input while a screen is open
        if (client.field_1755 != null) {
            // With a screen open, clicks belong to that screen, so nothing here acts on them.
            return false
        }

        // Only handle mouse press (not release/repeat)
        if (action != 1) return false

        // Runs before the HUD checks so a HUD left open after the staff is put away cannot swallow
        // clicks.
        closeQuickHudsIfStaffGone()

        // Quick Command Choose grid — intercept before anything else
        if (QuickCommandHud.isOpen) {
            // Middle and other buttons pass through to the game even while a grid is open.
            return when (button) {
                GLFW.GLFW_MOUSE_BUTTON_LEFT -> { QuickCommandHud.confirm();  true }
                GLFW.GLFW_MOUSE_BUTTON_RIGHT -> { QuickCommandHud.close();    true }
                else -> false
            }
        }

        // Quick Projectile Choose grid — intercept before anything else
        if (QuickProjectileHud.isOpen) {
            return when (button) {
                GLFW.GLFW_MOUSE_BUTTON_LEFT -> { QuickProjectileHud.confirm(); true }
                GLFW.GLFW_MOUSE_BUTTON_RIGHT -> { QuickProjectileHud.close();   true }
                else -> false
            }
        }

        // Quick Block Choose (in-game) — intercept before anything else
        if (QuickBlockHud.isOpen) {
            return when (button) {
                GLFW.GLFW_MOUSE_BUTTON_LEFT  -> { QuickBlockHud.confirm(); true }
                GLFW.GLFW_MOUSE_BUTTON_RIGHT -> { QuickBlockHud.close();   true }
                else -> false
            }
        }

        // Right-click actions only consume the click when one of the branches below matches;
        // otherwise the click falls through and ends with the left-button check.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            val staffStack = player.method_6047()
            if (StaffUtil.getItemInStaff(staffStack) == class_1802.field_8866) {
                val ability = staffStack.method_57825(
                    DataComponentTypes.SELECTED_ABILITY.get(),
                    AbilityDataComponent(1)
                ).selectedAbility
                // Shift+right-click: unelectrify the aimed mob, or all mobs if none is aimed at
                if (ability == 2 && client.field_1690.field_1832.method_1434()) {
                    // The ray cast is tried first; the vanilla crosshair entity is only a
                    // fallback.
                    val aimed = raycastLivingTarget(client, ELECTRIFY_REACH)
                        ?: (client.field_1692 as? class_1309)?.takeIf { it != player && it.method_5805() }
                    // With no target, shift+right-click clears electrification from every mob
                    // instead of one.
                    if (aimed != null) {
                        UnelectrifyEntityC2SPacket(aimed.method_5628()).sendToServer()
                    } else {
                        UnelectrifyC2SPacket().sendToServer()
                    }
                    return true
                }
                // Right-click on an entity to electrify it
                if (ability == 2 && !client.field_1690.field_1832.method_1434()) {
                    val aimed = raycastLivingTarget(client, ELECTRIFY_REACH)
                        ?: (client.field_1692 as? class_1309)?.takeIf {
                            // Reach is measured from entity to player, so it matches
                            // ELECTRIFY_REACH only roughly against the ray cast's eye-based
                            // distance.
                            it != player && it.method_5805() && it.method_5739(player) <= ELECTRIFY_REACH
                        }
                    // If nothing is aimed at, the click is not consumed and normal item use goes
                    // ahead.
                    if (aimed != null) {
                        ElectrifyEntityC2SPacket(aimed.method_5628()).sendToServer()
                        return true
                    }
                }
                // Shift+right-click while in defense wall mode → reselect the defense wall
                if (ability == 3 && client.field_1690.field_1832.method_1434() &&
                    ClientPlacementState.placementMode == PlacementMode.BLOCK_TRACKER &&
                    ClientPlacementState.blockTrackerMode == BlockTrackerMode.DEFENSE_WALL) {
                    // Checked before the fill-mode branch; both need ability 3 with shift held.
                    ReselectDefenseWallC2SPacket.sendToServer()
                    return true
                }
                // Shift+right-click while in fill mode toggles the fill mode
                if (ability == 3 && client.field_1690.field_1832.method_1434() &&
                    ClientPlacementState.placementMode == PlacementMode.FILL) {
                    ToggleFillModeC2SPacket.sendToServer()
                    return true
                }
                // Right-click while a beam entity is bound → toggle the bound beam
                if (ability == 1 && CommandBlockUseHoldHandler.beamModeBound) {
                    ToggleBoundBeamC2SPacket.sendToServer()
                    return true
                }
            }
        }

        // Everything below handles only the left button.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false

        val staffStack = player.method_6047()
        if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return false

        val ability = staffStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility

        // Left-click launches the held entity unless a beam is bound
        if (ability == 1 && !CommandBlockUseHoldHandler.beamModeBound) {
            // Goes before the melee pass-through, so left-clicking a mob with ability 1 launches
            // instead of attacking.
            LaunchHeldEntityC2SPacket.sendToServer()
            return true
        }

        // For all other abilities: let left-clicks through to vanilla combat if targeting another entity
        if (ability != 6) {
            val targetedEntity = client.field_1692
            if (targetedEntity is class_1309 && targetedEntity.method_5805() && targetedEntity != player) {
                return false
            }
        }

        // --- Block Tracker ---
        if (ability == 3) {
            val inDefenseWall = ClientPlacementState.placementMode == PlacementMode.BLOCK_TRACKER &&
                    ClientPlacementState.blockTrackerMode == BlockTrackerMode.DEFENSE_WALL
            if (inDefenseWall) {
                // Shift+left-click pushes the wall; left-click releases it
                if (client.field_1690.field_1832.method_1434()) {
                    PushDefenseWallC2SPacket.sendToServer()
                } else {
                    ReleaseDefenseWallC2SPacket.sendToServer()
                }
                return true
            }
            // A null crosshair target counts as not looking at a block.
            val crosshairTarget = client.field_1765
            val lookingAtBlock = crosshairTarget?.method_17783() == class_239.class_240.field_1332
            if (lookingAtBlock) {
                // Looking at a block: set the first fill corner
                SetFillPos1C2SPacket().sendToServer()
                return true
            }
            if (CommandBlockConfig.quickChoosePlacement) {
                QuickBlockHud.open()
                return true
            }
            // With quick choose disabled, the click reaches vanilla.
            return false
        }

        // --- Projectile mode ---
        if (ability == 4) {
            // While control mode is active it takes precedence over the quick-choose grid.
            if (ControlProjectileHud.active) {
                ControlLoadC2SPacket.sendToServer()
                return true
            } else if (CommandBlockConfig.quickChooseProjectile) {
                // Open Quick Projectile Choose grid on left-click
                QuickProjectileHud.open()
                return true
            }
            return false
        }

        // --- Quick Command Choose on left-click ---
        if (ability == 6) {
            if (!CommandBlockConfig.quickChooseCommands) return false
            // Uses a 24-block range, much longer than the electrify reach, so distant mobs can be
            // picked.
            val target = raycastLivingTarget(client, 24.0)
            if (target != null) {
                // The grid gets the target's UUID, or the player's own UUID when nothing living is
                // hit.
                QuickCommandHud.open(target.method_5667())
            } else {
                // Fall back to the player's own commands when no valid target is under the crosshair.
                QuickCommandHud.open(player.method_5667())
            }
            return true
        }

        return false
    }

    /**
     * Entity hitbox ray from the camera along the look vector; returns the first living entity hit.
     */
    private fun raycastLivingTarget(client: class_310, range: Double): class_1309? {
        // Starts at the eye position with partial tick 1.0, taking the current-frame look vector.
        val player = client.field_1724 ?: return null
        val start = player.method_5836(1.0f)
        val look = player.method_5828(1.0f)
        val end = start.method_1019(look.method_1021(range))
        // The player's box is stretched along the ray and grown by 1 so candidates near the line
        // are included.
        val searchBox = player.method_5829().method_18804(look.method_1021(range)).method_1014(1.0)
        // The last argument is a squared distance, so range 6.0 passes 36.0.
        val hit = class_1675.method_18075(
            player, start, end, searchBox,
            { e -> e is class_1309 && e.method_5805() && e != player },
            range * range
        ) ?: return null
        // The predicate already filters for living entities; the safe cast only narrows the type.
        return hit.method_17782() as? class_1309
    }
}
