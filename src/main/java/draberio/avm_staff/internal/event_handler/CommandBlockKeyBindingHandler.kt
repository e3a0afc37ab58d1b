/*
 * Handles client-side input for the staff whose held item is class_1802.field_8866, turning key
 * presses, mouse buttons and scrolling into C2S packets, screens, sounds and feedback messages.
 * The init block registers six key mappings; then tick runs once per client tick, polls them along
 * with the use, jump, forward and sneak keys, and hands each input to a handler. Most paths read
 * the held stack's SELECTED_ABILITY component, which defaults to 1 when absent, and branch on the
 * ability ids 1 to 6 named in abilityNames. Three private fields keep edge-detection and pacing
 * state between ticks, so those handlers rely on running every tick. onMouseScroll and
 * onAdjustSettingScroll are public and are not called from tick; they change the ability or one of
 * its settings, update CommandBlockHandler locally and notify the server.
 */
package draberio.avm_staff.internal.event_handler

import dev.architectury.event.events.client.ClientTickEvent
import dev.architectury.registry.client.keymappings.KeyMappingRegistry
import net.minecraft.class_1109
import net.minecraft.class_1657
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3417
import net.minecraft.class_3675
import net.minecraft.class_7923
import opekope2.avm_staff.util.StaffUtil
import org.lwjgl.glfw.GLFW
import draberio.avm_staff.commandblock.ArmedCommandClient
import draberio.avm_staff.commandblock.ClientBeamState
import draberio.avm_staff.commandblock.ClientPlacementState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.ControlProjectileHud
import draberio.avm_staff.commandblock.StructurePreviewClient
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.networking.c2s.play.AdjustStaffSettingC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ChangeStaffAbilityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlShootC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.CycleBeamModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.CyclePlacementModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.PlaceStairC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectBlockC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectTargetPlayerC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleAdvancedControlC2SPacket
import draberio.avm_staff.internal.screen.BlockSelectionData
import draberio.avm_staff.internal.screen.BlockSelectionScreen
import draberio.avm_staff.internal.screen.CommandConfigScreen
import draberio.avm_staff.internal.screen.CommandSelectionScreen
import draberio.avm_staff.internal.screen.ProjectileLauncherScreen
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape

/**
 * Because this is an object, the init block runs once, when the object is first referenced, so the
 * key mappings are registered only after something touches it.
 */
object CommandBlockKeyBindingHandler : ClientTickEvent.Client {
    /**
     * Translation key for the category that all six mappings below are grouped under.
     */
    private val KEY_CATEGORY = "key.categories.avm_staff_commandblock"
    /**
     * Default key is GLFW_KEY_Z. tick never polls this mapping; it is exposed read-only through
     * changeStaffMode.
     */
    private val CHANGE_STAFF_MODE_INTERNAL: class_304 = class_304(
        "key.avm_staff.change_staff_mode",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_Z,
        KEY_CATEGORY
    )

    /**
     * Returns the same registered instance on every call, so callers observe the mapping's live
     * state rather than a copy.
     */
    val changeStaffMode: class_304
        get() = CHANGE_STAFF_MODE_INTERNAL // Public accessor

    /**
     * Default key is the grave accent. Like changeStaffMode, it is not polled in tick and is only
     * exposed through adjustSetting.
     */
    private val ADJUST_SETTING_INTERNAL: class_304 = class_304(
        "key.avm_staff.adjust_setting",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_GRAVE_ACCENT,
        KEY_CATEGORY
    )

    val adjustSetting: class_304
        get() = ADJUST_SETTING_INTERNAL

    /** Cycles the mode of the currently selected staff ability. */
    private val CYCLE_PLACEMENT_MODE = class_304(
        "key.avm_staff.cycle_placement_mode",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_LEFT_ALT,
        KEY_CATEGORY
    )

    /** Opens the ability settings screen for the currently selected staff ability. */
    private val OPEN_ABILITY_SETTINGS = class_304(
        "key.avm_staff.open_ability_settings",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_V,
        KEY_CATEGORY
    )

    /** Toggles riding the staff. */
    private val RIDE_STAFF = class_304(
        "key.avm_staff.ride_staff",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_G,
        KEY_CATEGORY
    )

    /** Sends /commandstaff undo while the command block staff is held. */
    private val UNDO_COMMAND = class_304(
        "key.avm_staff.undo_command",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_U,
        KEY_CATEGORY
    )

    /**
     * Display names with § colour codes, used only for the onMouseScroll feedback message; any id
     * outside 1..6 falls back to "§fUnknown" there.
     */
    private val abilityNames: Map<Int, String> = mapOf(
        1 to "§bBeam",
        2 to "§eElectrify",
        3 to "§aPlacement",
        4 to "§cProjectile",
        5 to "§9Shield",
        6 to "§6Commands"
    )

    /**
     * Cleared after one stair request and set again once jump is released or the placement ability
     * is left, so holding jump sends one PlaceStairC2SPacket per press.
     */
    private var stairJumpReady = true
    /**
     * The use-key state from the previous tick; handleCommandRightClick compares against it so a
     * held right-click casts only once.
     */
    private var commandUseWasDown = false
    /**
     * Ticks left before the next ControlShootC2SPacket may be sent; set to 4 on each shot and
     * counted down once per tick.
     */
    private var controlShootCooldown = 0

    init {
        KeyMappingRegistry.register(CYCLE_PLACEMENT_MODE)
        KeyMappingRegistry.register(CHANGE_STAFF_MODE_INTERNAL)
        KeyMappingRegistry.register(ADJUST_SETTING_INTERNAL)
        KeyMappingRegistry.register(OPEN_ABILITY_SETTINGS)
        KeyMappingRegistry.register(RIDE_STAFF)
        KeyMappingRegistry.register(UNDO_COMMAND)
    }

    /**
     * Every handler runs every tick, even when its key is idle, because the edge and cooldown
     * fields must also see ticks where the key is released or the staff is not held.
     */
    override fun tick(client: class_310) {
        handleCyclePlacementMode(client)
        handleOpenAbilitySettings(client)
        handleStairBuilder(client)
        handleControlProjectiles(client)
        handleCommandRightClick(client)
        handleRideToggle(client)
        // Consume every queued press.
        var undoPressed = false
        // The queue is drained before the held-item check, so presses made without the staff are
        // discarded, and several presses in one tick send the undo command once.
        while (UNDO_COMMAND.method_1436()) undoPressed = true
        // With no player the safe-call chain yields null, which never equals field_8866, so
        // nothing is sent.
        if (undoPressed && client.field_1724?.method_6047()?.let { StaffUtil.getItemInStaff(it) } == class_1802.field_8866) {
            // The command string is passed without a leading slash.
            client.field_1724?.field_3944?.method_45730("commandstaff undo")
        }
    }

    /** Toggles mounting/dismounting the staff (G). */
    private fun handleRideToggle(client: class_310) {
        // With no player, return before draining, so RIDE_STAFF presses stay queued until a player
        // exists.
        val player = client.field_1724 ?: return
        var pressed = false
        // Several queued presses in one tick toggle only once, so a double tap cannot mount and
        // then unmount in the same tick.
        while (RIDE_STAFF.method_1436()) pressed = true
        if (pressed) RideHandler.toggleMount(player)
    }

    /** While holding a command block with the Commands ability, a right-click casts the armed command. */
    private fun handleCommandRightClick(client: class_310) {
        val player = client.field_1724
        // Right-click mirrors vanilla: only when no screen is open and right mouse is held.
        val down = player != null && client.field_1755 == null && client.field_1690.field_1904.method_1434()
        val justPressed = down && !commandUseWasDown
        // Updated before the early returns, so a press held while a preview is active or while
        // another item is in hand does not fire later once that condition ends.
        commandUseWasDown = down
        // Skip while a structure preview is active.
        if (StructurePreviewClient.active) return
        if (!justPressed || player == null) return

        val stack = player.method_6047()
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return
        // A stack without the component reads as ability 1, Beam, so the Commands branch needs the
        // component explicitly set to 6.
        val ability = stack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility
        if (ability != 6) return

        // This sneak branch runs even when nothing is armed, since the armed check comes after it.
        if (client.field_1690.field_1832.method_1434()) {
            // Sneak + right click: target whoever the crosshair is on, else yourself.
            val targetedEntity = client.field_1692
            // Uses the entity under the crosshair, which may be any entity, and falls back to the
            // player's own UUID when there is none.
            val target = targetedEntity?.method_5667() ?: player.method_5667()
            SelectTargetPlayerC2SPacket(target).sendToServer()
            // The local cache is updated alongside the packet so the next cast at
            // getSelectedTarget reads the new target without waiting for the server.
            SelectTargetPlayerC2SPacket.setSelectedTarget(player.method_5667(), target)
            val name = targetedEntity?.method_5477()?.string ?: "yourself"
            CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§6Staff§7] §aTarget: §f$name"), true)
            return
        }

        // Nothing is armed until a command is confirmed in the screens opened by
        // handleOpenAbilitySettings, so until then a right-click does nothing.
        val armed = ArmedCommandClient.armed ?: return
        // The cast sends the currently selected target, not the targetUuid stored in the armed
        // packet; changing the target with sneak-click therefore affects the next cast.
        val selectedTarget = SelectTargetPlayerC2SPacket.getSelectedTarget(player.method_5667())
        ExecuteCommandC2SPacket(
            armed.commandId, armed.duration, armed.amplifier,
            armed.showParticles, armed.amount, selectedTarget, armed.extra
        ).sendToServer()
    }

    /**
     * Holding the use key while projectile control is active shoots the controlled projectile.
     * Switching away from the projectile ability deactivates control.
     */
    private fun handleControlProjectiles(client: class_310) {
        // Any exception is printed and swallowed, so the handlers after this one still run this
        // tick.
        try {
            val player = client.field_1724 ?: return
            val stack = player.method_6047()
            val holdsCommandBlock = StaffUtil.getItemInStaff(stack) == class_1802.field_8866
            // Ability is forced to 0 when the staff isn't held, and 0 never matches 4, so the next
            // check always deactivates control then.
            val ability = if (holdsCommandBlock) player.method_6047().method_57825(
                DataComponentTypes.SELECTED_ABILITY.get(),
                AbilityDataComponent(1)
            ).selectedAbility else 0
            // Only the projectile ability can keep a projectile controlled; switching away always
            // frees the entity. Controllers must not leak across ability switches.
            if (ControlProjectileHud.active && (!holdsCommandBlock || ability != 4)) ControlProjectileHud.deactivate()
            // Shooting reuses the same conditions as a right-click in handleCommandRightClick: no
            // screen open and the use key held.
            if (ControlProjectileHud.active && client.field_1755 == null && client.field_1690.field_1904.method_1434()) {
                // Holding the use key auto-shoots the controlled projectile (paced by a small cooldown).
                if (controlShootCooldown <= 0) {
                    ControlShootC2SPacket.sendToServer()
                    controlShootCooldown = 4 // ~5 shots/sec while held
                }
            } else {
                // Any tick without the shoot condition clears the cooldown, so the first tick of a
                // new press shoots immediately.
                controlShootCooldown = 0
            }
            if (controlShootCooldown > 0) controlShootCooldown--
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /** Jump (space) while walking forward on the ground requests a stair block when the placement ability is selected. */
    private fun handleStairBuilder(client: class_310) {
        val player = client.field_1724 ?: return
        val stack = player.method_6047()
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) {
            // Re-armed here, as in every early return below, so switching items or abilities
            // mid-jump never leaves the builder blocked.
            stairJumpReady = true
            return
        }
        val ability = player.method_6047().method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility
        if (ability != 3) { // not placement ability
            stairJumpReady = true
            return
        }
        val jumpHeld = client.field_1690.field_1903.method_1434()
        if (!jumpHeld) {
            stairJumpReady = true
            return
        }
        val forward = client.field_1690.field_1894.method_1434()
        // All three conditions must hold in the same tick. If jump is pressed before forward, the
        // request is sent on the first tick forward is added while still on the ground
        // (method_24828).
        if (forward && player.method_24828() && stairJumpReady) {
            PlaceStairC2SPacket().sendToServer()
            stairJumpReady = false
        }
    }

    private fun handleCyclePlacementMode(client: class_310) {
        // Reads the held state, not the press queue.
        if (!CYCLE_PLACEMENT_MODE.method_1434()) return
        // Clears the held state right away so the same press is not handled again next tick. This
        // happens before the player and staff checks, so a press without the staff is dropped.
        CYCLE_PLACEMENT_MODE.method_23481(false)
        val player = client.field_1724 ?: return
        val stack = player.method_6047()
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return

        val ability = stack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility

        when (ability) {
            1 -> { // Beam ability
                // Cycling is refused while ClientBeamState reports a target for this player; that
                // return also skips the click sound.
                if (ClientBeamState.target(player.method_5667()) != null) {
                    player.method_7353(class_2561.method_43470("§7[§bBeam§7] §cRelease the entity before switching mode"), true)
                    return
                }
                CycleBeamModeC2SPacket.sendToServer()
                // The local hold handler is told in the same tick as the server packet.
                CommandBlockUseHoldHandler.onCycleBeamMode()
            }
            3 -> CyclePlacementModeC2SPacket.sendToServer() // Placement ability
            4 -> cycleProjectileMode(player) // Projectile ability
            else -> return
        }

        // Reached only after a handled case; unsupported abilities and the refused beam case
        // return before it, so they make no sound.
        client.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }

    /** Cycles normal -> advanced control -> controlling projectiles -> normal. */
    private fun cycleProjectileMode(player: class_1657) {
        // The current state is read from two places: an active HUD counts as 2 even if the
        // advanced flag is also set.
        val advanced = CommandBlockHandler.isAdvancedControlEnabled(player.method_5667())
        val current = if (ControlProjectileHud.active) 2 else if (advanced) 1 else 0
        // Trace: normal (0) goes to 1, advanced; advanced (1) goes to 2, controlling; controlling
        // (2) wraps to 0 through the modulo.
        when ((current + 1) % 3) {
            0 -> {
                // Reached from state 2, where the HUD is active, so this deactivation ends
                // projectile control before returning to normal.
                if (ControlProjectileHud.active) ControlProjectileHud.deactivate()
                ToggleAdvancedControlC2SPacket(false).sendToServer()
                CommandBlockHandler.setAdvancedControl(player.method_5667(), false)
                CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§cProjectile§7] §fNormal mode"), true)
            }
            1 -> {
                // Cannot be active here, because only state 0 leads to this branch; the check is
                // defensive.
                if (ControlProjectileHud.active) ControlProjectileHud.deactivate()
                ToggleAdvancedControlC2SPacket(true).sendToServer()
                CommandBlockHandler.setAdvancedControl(player.method_5667(), true)
                CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§cProjectile§7] §eAdvanced control mode"), true)
            }
            2 -> {
                // Advanced control is switched off both on the server and locally before the HUD
                // is activated, so the two modes never stay on together.
                ToggleAdvancedControlC2SPacket(false).sendToServer()
                CommandBlockHandler.setAdvancedControl(player.method_5667(), false)
                ControlProjectileHud.activate()
                CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§cProjectile§7] §bControlling projectiles mode"), true)
            }
        }
    }

    private fun handleOpenAbilitySettings(client: class_310) {
        // Unlike the while loops in tick and handleRideToggle, method_1436 is called once, so at
        // most one press is handled per tick.
        if (!OPEN_ABILITY_SETTINGS.method_1436()) return
        val player = client.field_1724 ?: return

        val stack = player.method_6047()
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return

        val ability = stack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility

        // Only abilities 3, 4 and 6 open a screen; any other ability consumes the press silently.
        when (ability) {
            3 -> { // Placement ability
                client.method_1507(BlockSelectionScreen())
            }
            4 -> { // Projectile ability
                val currentProjectileType = CommandBlockHandler.getProjectileType(player.method_5667())
                val advancedControl = CommandBlockHandler.isAdvancedControlEnabled(player.method_5667())
                client.method_1507(ProjectileLauncherScreen(currentProjectileType, advancedControl))
            }
            6 -> { // Commands ability
                // Chain of callbacks: picking a command opens its config screen, and confirming
                // that screen arms the command. Cancelling either screen leaves any earlier armed
                // command in place.
                client.method_1507(CommandSelectionScreen { commandData ->
                    // Open the config screen for the chosen command
                    client.method_1507(CommandConfigScreen(commandData) { command ->
                        // Arm the configured command so a right-click casts it
                        val params = command.parameters
                        // Missing or non-numeric values fall back to the defaults, for example
                        // "abc" gives duration 30.
                        val duration = params["duration"]?.toIntOrNull() ?: 30
                        val level = params["level"]?.toIntOrNull() ?: 0
                        // Only a missing key defaults to true; any present value other than "true"
                        // (case-insensitive), such as "yes", becomes false.
                        val showParticles = params["particles"]?.toBoolean() ?: true
                        val amount = params["amount"]?.toIntOrNull() ?: 1
                        // Map the stored command's parameters onto the structured slots.
                        val commandId = when (command.commandType) {
                            "effects" -> params["effect_id"] ?: ""
                            "enchantments" -> params["enchantment_id"] ?: ""
                            "modify" -> params["action"] ?: ""
                            "experience" -> params["type"] ?: ""
                            "give" -> params["action"] ?: ""
                            "misc" -> params["action"] ?: ""
                            "structure" -> params["action"] ?: ""
                            "attributes" -> params["attribute_type"] ?: ""
                            else -> ""
                        }
                        // Stored in the armed packet, but the cast in handleCommandRightClick
                        // replaces it with the sneak-selected target.
                        val targetUuid = command.targetUuid
                        val extra = params["extra"] ?: ""
                        val execute = ExecuteCommandC2SPacket(
                            commandId, duration, level, showParticles, amount, targetUuid, extra
                        )
                        // Arming replaces any command armed earlier; commandData.name is kept
                        // alongside it.
                        ArmedCommandClient.arm(execute, commandData.name)
                        // Closes the config screen so the next right-click reaches
                        // handleCommandRightClick, which ignores clicks while a screen is open.
                        client.method_1507(null)
                        CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§6Staff§7] §aLoaded §f${commandData.name}§a — right-click to cast"), false)
                    })
                })
            }
        }
    }

    /**
     * Handle mouse scroll for ability cycling (when holding command block staff)
     */
    fun onMouseScroll(vertical: Double) {
        // Works on the client singleton instead of a parameter, so it can be called from outside
        // the tick event.
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return
        val stack = player.method_6047()

        // Only cycle if holding command block staff
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return

        val currentAbility = stack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility

        // Scrolling up = previous ability (down = next). Wraps around
        val direction = if (vertical > 0) -1 else 1
        // Modulus arithmetic in Kotlin preserves sign like Java
        val newAbility = (currentAbility - 1 + direction + 6) % 6 + 1

        // Send ability change to server
        ChangeStaffAbilityC2SPacket(newAbility).sendToServer()

        // Play the click sound
        client.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))

        // Looked up after the wrap, so the result is always 1..6 and the fallback never applies
        // here.
        val abilityName = abilityNames[newAbility] ?: "§fUnknown"
        CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§6Staff§7] $abilityName"), true)
    }

    /**
     * Handle mouse scroll for adjustment keybinding with ability-specific controls
     */
    fun onAdjustSettingScroll(vertical: Double) {
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return
        val stack = player.method_6047()

        // Only adjust if holding command block staff
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return

        val ability = stack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility

        // In singleplayer the local adjustment is enough; otherwise the server is told as well.
        val serverHandled = client.method_1542()
        when (ability) {
            1 -> { // Beam: adjust distance
                // A vertical of 0 counts as scrolling down, as in every branch here.
                val delta = if (vertical > 0) 0.5 else -0.5
                CommandBlockHandler.adjustBeamDistance(player.method_5667(), delta)
                if (!serverHandled) AdjustStaffSettingC2SPacket(AdjustStaffSettingC2SPacket.SETTING_BEAM_DISTANCE, delta).sendToServer()
                // Read back from the handler after adjusting, so the message shows whatever value
                // the handler actually stored.
                val newDistance = CommandBlockHandler.getBeamDistance(player.method_5667())

                client.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))

                CommandBlockConfig.feedback(player, class_2561.method_43470(String.format("§7[§bBeam§7] Distance: §f%.1f", newDistance)), true)
            }
            3 -> { // Placement ability — defense-wall distance, shaper stair steps, otherwise block selection
                // Which branch runs depends on the client-side placement state, not on the held
                // stack.
                if (ClientPlacementState.placementMode == PlacementMode.BLOCK_TRACKER &&
                    ClientPlacementState.blockTrackerMode == BlockTrackerMode.DEFENSE_WALL) {
                    // Whole-block steps, shown with %.0f below.
                    val delta = if (vertical > 0) 1.0 else -1.0
                    CommandBlockHandler.adjustDefenseWallDistance(player.method_5667(), delta)
                    if (!serverHandled) {
                        AdjustStaffSettingC2SPacket(AdjustStaffSettingC2SPacket.SETTING_WALL_DISTANCE, delta).sendToServer()
                    }
                    client.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
                    CommandBlockConfig.feedback(player, class_2561.method_43470(String.format("§7[§cDefense Wall§7] Distance: §f%.0f", CommandBlockHandler.getDefenseWallDistance(player.method_5667()))), true)
                } else if (ClientPlacementState.placementMode == PlacementMode.BLOCK_TRACKER &&
                    ClientPlacementState.blockTrackerMode == BlockTrackerMode.SHAPER &&
                    CommandBlockHandler.getShaperShape(player.method_5667()) == ShaperShape.STAIRS) {
                    // Stair shape: scroll changes the number of stair steps.
                    val steps = if (vertical > 0) 1 else -1
                    // Adjusted by one step per scroll notch; the packet carries the step as a
                    // Double because AdjustStaffSettingC2SPacket takes one.
                    CommandBlockHandler.adjustShaperStairSteps(player.method_5667(), steps)
                    if (!serverHandled) {
                        AdjustStaffSettingC2SPacket(AdjustStaffSettingC2SPacket.SETTING_STAIR_STEPS, steps.toDouble()).sendToServer()
                    }
                    client.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
                    CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§eShaper§7] Stairs steps: §f" + CommandBlockHandler.getShaperStairSteps(player.method_5667())), true)
                } else {
                    // Default: scroll through the active block pack and tell the server the selection
                    val delta = if (vertical > 0) -1 else 1
                    // Scrolling up moves backward through the pack (-1), matching onMouseScroll
                    // where up also means previous.
                    BlockSelectionData.scrollActivePack(delta)
                    val selected = BlockSelectionData.selectedBlock
                    // With no selected block there is no packet, sound or message, but the pack
                    // has still been scrolled.
                    if (selected != null) {
                        // Sends the integer that class_7923.field_41178.method_10206 returns for
                        // the selected entry, not the entry itself.
                        SelectBlockC2SPacket(class_7923.field_41178.method_10206(selected)).sendToServer()

                        // Passes 0.5f where every other click here passes 1.0f.
                        client.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 0.5f))

                        val packName = BlockSelectionData.activePackName
                        CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§6" + packName + "§7] " + selected.method_7848().string), true)
                    }
                }
            }
            4 -> { // Projectile: adjust throw distance
                // Steps of 0.1, shown as a multiplier with one decimal, for example 1.0x becomes
                // 1.1x after one upward notch.
                val delta = if (vertical > 0) 0.1 else -0.1
                CommandBlockHandler.adjustProjectileThrow(player.method_5667(), delta)
                if (!serverHandled) AdjustStaffSettingC2SPacket(AdjustStaffSettingC2SPacket.SETTING_PROJECTILE_DISTANCE, delta).sendToServer()
                val mult = CommandBlockHandler.getProjectileThrow(player.method_5667())

                client.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))

                CommandBlockConfig.feedback(player, class_2561.method_43470(String.format("§7[§cProjectile§7] Throw distance: §f%.1fx", mult)), true)
            }
            5 -> { // Shield ability — adjust dome radius
                // Steps of a quarter block, displayed with one decimal, so 0.25 shows as 0.3
                // because of rounding.
                val delta = if (vertical > 0) 0.25 else -0.25
                CommandBlockHandler.adjustDomeRadius(player.method_5667(), delta)
                if (!serverHandled) AdjustStaffSettingC2SPacket(AdjustStaffSettingC2SPacket.SETTING_DOME_RADIUS, delta).sendToServer()
                val newRadius = CommandBlockHandler.getDomeRadius(player.method_5667())

                client.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))

                CommandBlockConfig.feedback(player, class_2561.method_43470(String.format("§7[§9Shield§7] Radius: §f%.1f", newRadius)), true)
            }
            else -> {
                // Reached for ability 2, ability 6 and any unexpected id; it sends only a message,
                // with no packet and no sound.
                CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§6Staff§7] §cThis ability has no adjustable settings"), true)
            }
        }
    }
}
