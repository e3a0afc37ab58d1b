package draberio.avm_staff.internal.staff.handler

import java.util.ArrayDeque
import java.util.UUID
import net.minecraft.class_1271
import net.minecraft.class_1309
import net.minecraft.class_1320
import net.minecraft.class_1747
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_5134
import net.minecraft.class_6880
import net.minecraft.class_9285
import opekope2.avm_staff.api.staff.StaffAttributeModifiersComponentBuilder
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.approximateStaffTipPosition
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.event_handler.ImmersiveBeamGrabHandler
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape

class CommandBlockHandler : StaffHandler() {

    // The most recently constructed handler, reachable from static code
    init {
        // Each new handler replaces the stored instance, so static code always reaches the most
        // recently built one.
        instance = this
    }

    private val beamRange = 50.0
    private val heldEntities = mutableMapOf<UUID, UUID>()
    private val lastHeldEntityPos = mutableMapOf<UUID, class_243>()
    private val heldEntitySwing = mutableMapOf<UUID, class_243>()
    private val beamGrabCooldown = mutableMapOf<UUID, Long>()
    /**
     * Per thrown entity, a number paired with a millisecond timestamp.
     */
    private val thrownEntities = mutableMapOf<UUID, Pair<Double, Long>>()
    /**
     * Players whose tip is bound, kept apart from the general held-entity state.
     */
    private val toggleBound = mutableSetOf<UUID>()

    override val attributeModifiers: class_9285 = StaffAttributeModifiersComponentBuilder()
        .addDefault(class_5134.field_23721)
        .addDefault(class_5134.field_23723)
        .build()

    private val trackedProjectiles = mutableSetOf<UUID>()
    /**
     * How far the tip is lowered while bound.
     */
    private val BOUND_TIP_DROP = 0.5
    private val stairBuildingActive = mutableSetOf<UUID>()
    private val lastPaintPos = mutableMapOf<UUID, class_2338>()

    companion object {
        private var instance: CommandBlockHandler? = null

        // === BEAM MODES ===
        private val beamModes = mutableMapOf<UUID, BeamMode>()

        // Selected projectile type per player
        private val selectedProjectileTypes = mutableMapOf<UUID, ProjectileType>()

        // === CONTROL ABILITY ===
        private val controlModeActive = mutableSetOf<UUID>()
        private val controlSelectionIndex = mutableMapOf<UUID, Int>()
        private val lastControlPoolMask = mutableMapOf<UUID, Int>()
        private val loadedControlled = mutableMapOf<UUID, UUID>()
        private val controlBillboards = mutableMapOf<UUID, UUID>()
        private val controlCmdText = mutableMapOf<UUID, String>()
        // Radius in blocks of the pool searched for entities to control.
        private const val CONTROL_POOL_RADIUS = 26.0

        private val singleBlockBillboards = mutableMapOf<UUID, Long>()

        // === SHIELD ABILITY ===
        private val activeShields = mutableSetOf<UUID>()
        private val shieldBrokenUntil = mutableMapOf<UUID, Long>()
        // A broken shield stays unusable for 10 seconds, counted in milliseconds.
        private const val SHIELD_BREAK_COOLDOWN_MS = 10000L

        // === BLOCK SELECTION ===
        private val selectedBlocks = mutableMapOf<UUID, class_1747>()
        private val favoriteBlocks = mutableMapOf<UUID, MutableSet<class_1747>>()
        private val lastBeamDistances = mutableMapOf<UUID, Float>()
        private val lastBeamHeights = mutableMapOf<UUID, Float>()
        private val lastBeamPlayerPos = mutableMapOf<UUID, class_243>()
        private val lastBeamMoveSpeed = mutableMapOf<UUID, Float>()

        // === PERSISTENT CONTROLLED ENTITIES ===
        private val controlledEntities = mutableMapOf<UUID, ControlledEntityData>()

        // === GENERIC BILLBOARD SYSTEM ===
        private val billboardHandler = ImmersiveBeamGrabHandler()
        private val billboardSystem = GenericBillboardSystem()
        private val electrifyBillboards = mutableMapOf<UUID, UUID>()
        private val shieldBillboards = mutableMapOf<UUID, UUID>()
        // Words treated as fixed command literals when building billboard text.
        private val BILLBOARD_LITERALS = setOf(
            "tp", "fill", "give", "clear", "kill", "effect", "attribute", "damage",
            "summon", "place", "template", "data", "merge", "modify", "entity",
            "block", "set", "base", "add", "value", "levels", "points",
        )
        // Formatting codes cycled through to colour billboard text.
        private val BILLBOARD_STYLES = arrayOf("§b", "§e", "§a", "§d", "§6")

        private val knownStaffTips = mutableMapOf<UUID, KnownTip>()
        private val staffLights = mutableMapOf<UUID, StaffLight>()
        private val placementModes = mutableMapOf<UUID, PlacementMode>()
        private val pushPullDepth = mutableMapOf<UUID, Int>()
        // Reach in blocks used by single-block placement.
        private const val SINGLE_BLOCK_RANGE = 5.0
        private val activeBlockTrackers = mutableMapOf<UUID, BlockTrackerData>()
        private val defenseWallTrackers = mutableMapOf<UUID, BlockTrackerData>()
        private val defenseWallFootprints = mutableMapOf<UUID, List<class_2338>>()
        private val defenseWallPush = mutableMapOf<UUID, Double>()
        private val defenseWallPushTarget = mutableMapOf<UUID, Double>()
        private val defenseWallReleased = mutableSetOf<UUID>()
        // Amount the wall push moves toward its target each step.
        private const val DEFENSE_WALL_PUSH_SPEED = 0.6
        private val ridingStaff = mutableSetOf<UUID>()
        private val ridingStaffMode = mutableMapOf<UUID, Int>()
        // Each player's undo steps as a label plus the action that reverts it, newest at the head
        // of the deque.
        private val undoStacks = mutableMapOf<UUID, ArrayDeque<Pair<String, () -> Unit>>>()
        private val undoTimes = mutableMapOf<UUID, ArrayDeque<Long>>()
        // Up to this many undos may run close together before the cooldown below applies.
        private const val UNDO_BURST = 3
        // Length in milliseconds of the pause after an undo burst.
        private const val UNDO_COOLDOWN_MS = 5000L
        private const val DEFENSE_WALL_WIDTH = 3
        private const val DEFENSE_WALL_HEIGHT = 3
        // Distance in blocks from the player at which the defence wall rises.
        private const val DEFENSE_WALL_DISTANCE = 2.0
        private val blockTrackerModes = mutableMapOf<UUID, BlockTrackerMode>()
        private const val SHAPER_WALL_WIDTH = 5
        private const val SHAPER_WALL_HEIGHT = 5
        // Ticks between growth steps of a shaper build.
        private const val SHAPER_GROW_INTERVAL = 4L
        private const val ELECTRIFY_REACH = 6.0
        private const val SHAPER_STAIRS_WIDTH = 3
        private const val SHAPER_STAIRS_MAX = 8
        private const val SHAPER_PLATFORM_WIDTH = 5
        private const val SHAPER_PLATFORM_REACH = 3
        private val shaperShapes = mutableMapOf<UUID, ShaperShape>()
        // Highest stair step count reachable by scrolling, above the default stair size.
        private const val SHAPER_STAIRS_SCROLL_MAX = 32
        private val shaperStairSteps = mutableMapOf<UUID, Int>()
        private val shaperBuilds = mutableMapOf<UUID, ShaperBuild>()
        private val BEAM_REACH_ID = class_2960.method_60655("avm_staff", "commandblock_beam_reach")
        // Bonus added to both reach attributes below under the beam reach modifier id, so it can
        // later be removed by that id.
        private const val BEAM_REACH_BONUS = 50.0
        private val REACH_ATTRIBUTES: List<class_6880<class_1320>> =
            listOf(class_5134.field_47759, class_5134.field_47758)
        private val fillPos1 = mutableMapOf<UUID, class_2338>()
        private val fillPreviewBillboards = mutableMapOf<UUID, UUID>()
        // Largest number of blocks one fill may cover; 32768 is a 32 by 32 by 32 cube.
        private const val MAX_FILL_VOLUME = 32768
        private val fillRemoveMode = mutableSetOf<UUID>()
        private val advancedControlEnabled = mutableMapOf<UUID, Boolean>()
        private val projectileTypes = mutableMapOf<UUID, Int>()
        private val lastProjectileLaunch = mutableMapOf<UUID, Long>()
        private val customProjectiles = mutableMapOf<UUID, String>()
        private val shieldDomes = mutableMapOf<UUID, ShieldDomeData>()
        // Shield dome radius is held between 1.5 and 4 blocks.
        private const val MIN_DOME_RADIUS = 1.5
        private const val MAX_DOME_RADIUS = 4.0
        private val lastShieldBroadcast = mutableMapOf<UUID, Pair<Boolean, Double>>()
        private val shieldVisualColor = mutableMapOf<UUID, Int>()
        private val shieldVisualWobble = mutableMapOf<UUID, Double>()
        private val beamDistances = mutableMapOf<UUID, Double>()
        // The beam distance is held between 2 and 15 blocks.
        private const val minBeamDistance = 2.0
        private const val maxBeamDistance = 15.0
        private val placementBlocks = mutableMapOf<UUID, class_1799>()
        private val placementScalesX = mutableMapOf<UUID, Int>()
        private val placementScalesY = mutableMapOf<UUID, Int>()
        private val placementScalesZ = mutableMapOf<UUID, Int>()
        // Placement scale per axis runs from 1 to 10, starting at 1.
        private const val MIN_SCALE = 1
        private const val MAX_SCALE = 10
        private const val DEFAULT_SCALE = 1
        private val electrifiedBlocks = mutableMapOf<class_2338, Long>()
        // 600 ticks, which is 30 seconds at the standard 20 ticks per second.
        private const val ELECTRIFIED_DURATION_TICKS = 600L
        private val electrifiedEntities = mutableSetOf<UUID>()
        private val projectileThrow = mutableMapOf<UUID, Double>()
        // Throw strength is held between these bounds; they are public so other code can clamp to
        // the same range.
        const val MIN_PROJECTILE_THROW = 0.3
        const val MAX_PROJECTILE_THROW = 2.5
        private val placementRotations = mutableMapOf<UUID, Triple<Int, Int, Int>>()
    }

    private fun getStaffTipPosition(user: class_1309): class_243 = user.approximateStaffTipPosition

    private fun handleShieldToggle(user: class_3222): class_1271<class_1799> {
        val cd = shieldCooldownRemaining(user.method_5667())
        if (!isShieldActive(user.method_5667()) && cd > 0) {
            user.method_7353(class_2561.method_43470(
                "§7[§9Shield§7] §cRecharging (${(cd / 1000) + 1}s)"
            ), true)
            // Refuses while the cooldown from a broken shield is still running; the shield only
            // blocks turning on, so an active shield can always be turned off.
            return class_1271.method_22431(user.method_6047())
        }
        // The toggle result drives both the stored active flag and the feedback, so the flag
        // always ends up matching the dome state.
        val isNowActive = toggleShieldDome(user.method_5667())
        if (isNowActive) {
            setShieldActive(user.method_5667(), true)
            val radius = getShieldDomeRadius(user.method_5667())
            user.method_37908().method_8396(null, user.method_24515(), class_3417.field_14703, class_3419.field_15248, 1.0f, 1.5f)
            user.method_7353(class_2561.method_43470("§7[§9Shield§7] §aActivated §8(Radius: %.1f)".format(radius)), true)
        } else {
            setShieldActive(user.method_5667(), false)
            user.method_37908().method_8396(null, user.method_24515(), class_3417.field_19344, class_3419.field_15248, 1.0f, 0.8f)
            user.method_7353(class_2561.method_43470("§7[§9Shield§7] §cDeactivated"), true)
        }
        // A toggle that went through counts as a success, unlike the refused case above which
        // passes.
        return class_1271.method_22427(user.method_6047())
    }

    override fun getMaxUseTime(staffStack: class_1799, world: class_1937, user: class_1309): Int {
        // A very long use time so that holding use is not cut short by the use timer.
        return 72000
    }
}
