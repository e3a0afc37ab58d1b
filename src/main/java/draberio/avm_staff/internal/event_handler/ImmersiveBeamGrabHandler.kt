/*
 * Keeps a map from each grabbed entity's UUID to that entity, its text-display billboard and the
 * player who grabbed it. startGrab spawns the billboard above the target and tags the target.
 * Billboards follow their targets only as often as updateGrabs runs; each call moves them,
 * rebuilds their tp command from the player's current beam mode, and drops grabs whose entity or
 * player has been removed. releaseGrab and releaseAllGrabs discard billboards and strip both grab
 * tags. buildDynamicCommand produces world-axis ~ offsets in BOUND mode and caret ^left ^up
 * ^forward offsets otherwise.
 */
package draberio.avm_staff.internal.event_handler

import java.util.UUID
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1657
import net.minecraft.class_243
import net.minecraft.class_2487
import net.minecraft.class_2494
import net.minecraft.class_2499
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_8113
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.CommandBlockJanitor
import draberio.avm_staff.internal.staff.handler.BeamMode
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Tracks grabbed entities and shows a text display billboard above each one
 * with the teleport command describing its position relative to the player.
 */
class ImmersiveBeamGrabHandler {

    /**
     * Keyed by the target's UUID, so an entity has at most one grab no matter how many players
     * beam it; entries leave only through updateGrabs, releaseGrab or releaseAllGrabs.
     */
    private val grabbedEntities: MutableMap<UUID, GrabData> = mutableMapOf()

    data class GrabData(
        val entity: class_1297,
        val billboard: class_8113.class_8123,
        val player: class_3222
    )

    data class RelativePosition(
        val forward: Double, // along the look axis
        val left: Double,    // toward the left, against the right-hand axis
        val up: Double       // along the up axis
    )

    /**
     * Returns with no effect when the target is already grabbed, even by another player; mode only
     * decides the first command text and which grab tag the target receives.
     */
    fun startGrab(player: class_3222, world: class_3218, targetEntity: class_1297, mode: BeamMode = BeamMode.HOLD) {
        // Prevent grabbing the same entity twice
        if (grabbedEntities.containsKey(targetEntity.method_5667())) return

        val command: String = buildDynamicCommand(player, targetEntity, mode)

        // Builds an NBT list of float tags for the vector and quaternion fields of the display
        // transformation.
        fun floatList(vararg values: Float): class_2499 {
            val list = class_2499()
            for (v in values) {
                list.add(class_2494.method_23244(v))
            }
            return list
        }

        val billboard = class_8113.class_8123(class_1299.field_42457, world)

        // Position above the entity's head
        val summonPos = targetEntity.method_19538().method_1031(0.0, targetEntity.method_17682() + 0.5, 0.0)
        billboard.method_33574(summonPos)

        // The shared tag and the UUID added to CommandBlockJanitor.liveBillboards mark this
        // billboard; each removal path below calls untrackBillboard before discarding it.
        billboard.method_5780("avm_cb_billboard")
        CommandBlockJanitor.liveBillboards.add(billboard.method_5667())

        // Apply config-driven text and visibility
        val tag = class_2487()
        // Writes the billboard's current data into the tag, so only the keys set below change when
        // the tag is read back at method_5651.
        billboard.method_5647(tag)

        val showText = CommandBlockConfig.showBillboardText
        val title = if (showText) command else ""

        // The title is embedded between quotes inside a JSON text literal, which is why it passes
        // through jsonEscape first.
        tag.method_10582("text", """{"text":"${GenericBillboardSystem.jsonEscape(title)}"}""")
        val brightness = class_2487()
        // Sky and block light are both fixed at 15, the maximum, so the text stays readable in the
        // dark.
        brightness.method_10569("sky", 15)
        brightness.method_10569("block", 15)
        tag.method_10566("brightness", brightness)
        // ARGB colour: opaque black behind visible text, and fully transparent when the text is
        // hidden, so the billboard still spawns but shows nothing.
        tag.method_10569("background", if (showText) 0xFF000000.toInt() else 0x00000000)
        tag.method_10582("billboard", "center")
        tag.method_10567("text_opacity", 0xFF.toByte())
        tag.method_10569("line_width", 400)
        tag.method_10556("shadow", true)

        val transformation = class_2487()
        // With zero translation and identity quaternions (0,0,0,1), only the configured uniform
        // scale takes effect.
        transformation.method_10566("translation", floatList(0.0f, 0.0f, 0.0f))
        transformation.method_10566("left_rotation", floatList(0.0f, 0.0f, 0.0f, 1.0f))
        val billboardScale = CommandBlockConfig.billboardScale.toFloat()
        transformation.method_10566("scale", floatList(billboardScale, billboardScale, billboardScale))
        transformation.method_10566("right_rotation", floatList(0.0f, 0.0f, 0.0f, 1.0f))
        tag.method_10566("transformation", transformation)

        // The edited tag is loaded back before spawning, so the entity enters the world already
        // configured.
        billboard.method_5651(tag)
        world.method_8649(billboard)

        // Track grab
        grabbedEntities[targetEntity.method_5667()] = GrabData(targetEntity, billboard, player)
        // Tag the target so the shown selector matches it
        targetEntity.method_5780(if (mode == BeamMode.BOUND) "bounded" else "forceHold")
    }

    /**
     * Returning true from removeIf on the values view deletes the map entry in place.
     */
    fun updateGrabs(world: class_3218) {
        // Update all grabbed entities
        grabbedEntities.values.removeIf { grabData ->
            val (entity, billboard, player) = grabData

            // The billboard is untracked and discarded, and both tags are cleared, because the tag
            // given at grab time may not match the current mode.
            if (entity.method_31481() || player.method_31481()) {
                CommandBlockJanitor.untrackBillboard(billboard)
                billboard.method_31472()

                entity.method_5738("forceHold")
                entity.method_5738("bounded")
                return@removeIf true
            }

            // Update billboard position (follow entity)
            val targetPos = entity.method_19538().method_1031(0.0, entity.method_17682() + 0.5, 0.0)
            billboard.method_33574(targetPos)

            // Update the command text based on current position
            val playerId = player.method_5667()
            // The mode is read again on each update, so changing beam mode during a grab switches
            // the shown command between the ~ and ^ forms.
            val currentMode: BeamMode = CommandBlockHandler.getBeamMode(playerId)
            val newCommand: String = buildDynamicCommand(player, entity, currentMode)

            // Re-apply text and visibility settings
            val tag = class_2487()
            // Uses the same read-modify-write as startGrab; only the text and background are
            // rewritten, and every other display setting persists.
            billboard.method_5647(tag)

            val showText = CommandBlockConfig.showBillboardText
            val title = if (showText) newCommand else ""
            tag.method_10582("text", """{"text":"${GenericBillboardSystem.jsonEscape(title)}"}""")
            tag.method_10569("background", if (showText) 0xFF000000.toInt() else 0x00000000)

            billboard.method_5651(tag)

            false
        }
    }

    fun releaseGrab(targetEntity: class_1297) {
        val grabData = grabbedEntities.remove(targetEntity.method_5667())
        if (grabData != null) {
            val billboard = grabData.billboard

            CommandBlockJanitor.untrackBillboard(billboard)
            billboard.method_31472()

            targetEntity.method_5738("forceHold")
            targetEntity.method_5738("bounded")
        }
    }

    fun releaseAllGrabs() {
        grabbedEntities.values.forEach { (entity, billboard) ->
            CommandBlockJanitor.untrackBillboard(billboard)
            billboard.method_31472()
            entity.method_5738("forceHold")
            entity.method_5738("bounded")
        }
        grabbedEntities.clear()
    }

    fun isEntityGrabbed(entity: class_1297): Boolean = grabbedEntities.containsKey(entity.method_5667())

    /**
     * Projects the offset between the two entity positions onto the pitched look axis, the
     * horizontal right axis and the world up axis.
     */
    private fun calculateRelativePosition(player: class_3222, entity: class_1297): RelativePosition {
        val toEntity = entity.method_19538().method_1020(player.method_19538())

        val yaw = Math.toRadians(player.method_36454().toDouble())
        val pitch = Math.toRadians(player.method_36455().toDouble())

        val lookVector = class_243(
            -sin(yaw) * cos(pitch),
            -sin(pitch),
            cos(yaw) * cos(pitch)
        ).method_1029()

        // Right-hand vector on horizontal plane (perpendicular to look yaw)
        val rightVector = class_243(
            -cos(yaw),
            0.0,
            -sin(yaw)
        ).method_1029()

        val upVector = class_243(0.0, 1.0, 0.0)

        // Dot products give signed distances. At yaw 0 and pitch 0 the look axis is (0,0,1) and
        // the right axis is (-1,0,0), so an offset of (2,1,5) gives forward 5, right -2 (returned
        // as left 2) and up 1.
        val forwardDistance = toEntity.method_1026(lookVector)
        val rightDistance = toEntity.method_1026(rightVector)
        val upDistance = toEntity.method_1026(upVector)

        // Left, the first caret coordinate, is the distance along the right vector negated.
        return RelativePosition(
            forward = forwardDistance,
            left = -rightDistance,
            up = upDistance
        )
    }

    /**
     * Offsets are rounded to whole blocks, and § formatting codes colour the command, the selector
     * and the coordinates separately.
     */
    private fun buildDynamicCommand(player: class_3222, entity: class_1297, mode: BeamMode): String {
        return if (mode == BeamMode.BOUND) {
            // Relative movement by the delta from the player (integer blocks)
            val delta = entity.method_19538().method_1020(player.method_19538())
            // Example: a delta of (3.4, -0.6, 0.2) rounds to 3, -1 and 0, which renders as ~3 ~-1
            // ~.
            val dx = delta.field_1352.roundToInt()
            val dy = delta.field_1351.roundToInt()
            val dz = delta.field_1350.roundToInt()

            // Players are matched by name plus the bounded tag; other entities are matched by that
            // tag alone.
            val selector = if (entity is class_1657) {
                "@p[name=${entity.method_5477().string},tag=bounded]"
            } else {
                "@e[tag=bounded]"
            }

            "§7tp §b${selector} §6${coord("~", dx)} ${coord("~", dy)} ${coord("~", dz)}"
        } else {
            val relativePos = calculateRelativePosition(player, entity)

            // Caret order is left, up, forward, so the (2,1,5) example above renders as ^2 ^1 ^5.
            val leftRight = relativePos.left.roundToInt()
            val upDown = relativePos.up.roundToInt()
            val forwardBack = relativePos.forward.roundToInt()

            val selector = if (entity is class_1657) "@p[name=${entity.method_5477().string}]" else "@e[tag=forceHold]"
            "§7tp §b${selector} §6${coord("^", leftRight)} ${coord("^", upDown)} ${coord("^", forwardBack)}"
        }
    }

    /**
     * A zero offset is dropped, because a bare symbol already means no change: coord("^", 0) gives
     * "^", and coord("^", -2) gives "^-2".
     */
    private fun coord(symbol: String, value: Int): String {
        return if (value == 0) symbol else "$symbol$value"
    }
}
