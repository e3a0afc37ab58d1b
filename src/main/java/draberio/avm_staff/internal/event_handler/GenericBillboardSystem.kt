package draberio.avm_staff.internal.event_handler

import java.util.UUID

import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1309
import net.minecraft.class_2338
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2487
import net.minecraft.class_2494
import net.minecraft.class_2499
import net.minecraft.class_3218
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_8113

import opekope2.avm_staff.util.StaffUtil

import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.CommandBlockJanitor

class GenericBillboardSystem {
    data class BillboardData(
        val billboard: class_8113.class_8123,
        val targetEntity: class_1297? = null,
        var targetPos: class_243? = null,
        var offset: class_243 = class_243(0.0, 1.5, 0.0),
        var expiryTick: Long = -1L,
        // Cast animation: the message is first typed out letter by letter at the
        // caster's staff tip, then flies to the target and settles there.
        var caster: class_1297? = null,
        var fullText: String = "",
        var plainText: String = "",        // what the typing phase reveals
        var phase: CastPhase = CastPhase.SETTLED,
        var phaseTick: Int = 0,
        var revealPerTick: Int = 1,
        var travelDuration: Int = 10,
        var settleDuration: Long = 0,      // how long the settled text lingers (ticks)
        var castOrigin: class_243? = null      // fixed launch point; null => live staff tip
    )

    enum class CastPhase { TYPING, TRAVELING, SETTLED }

    private val billboards = mutableMapOf<UUID, BillboardData>()

    /**
     * Creates a floating text billboard that follows an entity
     * @param world The world to spawn in
     * @param targetEntity The entity to follow
     * @param commandText The text to display
     * @param offset Offset from entity position (default: 0.5 blocks above the entity's height)
     * @return The billboard UUID
     */
    fun createBillboard(
        world: class_3218,
        targetEntity: class_1297,
        commandText: String,
        offset: class_243 = class_243(0.0, targetEntity.method_17682().toDouble() + 0.5, 0.0)
    ): UUID {
        val id = UUID.randomUUID()
        val spawnPos = targetEntity.method_19538().method_1019(offset)

        val billboard = createTextDisplay(world, spawnPos, commandText)
        billboards[id] = BillboardData(billboard, targetEntity, offset = offset)

        return id
    }

    /**
     * Creates a billboard mounted on a target entity that auto-despawns after [durationTicks].
     * If the target dies/unloads, the billboard vanishes immediately.
     */
    fun createTimedBillboard(
        world: class_3218,
        targetEntity: class_1297,
        commandText: String,
        durationTicks: Long,
        offset: class_243 = class_243(0.0, targetEntity.method_17682().toDouble() + 0.5, 0.0)
    ): UUID {
        val id = UUID.randomUUID()
        val spawnPos = targetEntity.method_19538().method_1019(offset)
        val billboard = createTextDisplay(world, spawnPos, commandText)
        billboards[id] = BillboardData(
            billboard, targetEntity, offset = offset,
            expiryTick = world.method_8510() + durationTicks.coerceAtLeast(1L)
        )
        return id
    }

    /**
     * Creates a billboard at a static position
     * @param world The world to spawn in
     * @param position The position to place it
     * @param commandText The text to display
     * @param offset Offset from position (default: 0.5 blocks above)
     * @return The billboard UUID
     */
    fun createBillboard(
        world: class_3218,
        position: class_243,
        commandText: String,
        offset: class_243 = class_243(0.0, 0.5, 0.0)
    ): UUID {
        val id = UUID.randomUUID()
        val spawnPos = position.method_1019(offset)

        val billboard = createTextDisplay(world, spawnPos, commandText)
        billboards[id] = BillboardData(billboard, targetPos = position, offset = offset)

        return id
    }

    /**
     * Updates billboard text
     */
    fun updateBillboardText(billboardId: UUID, world: class_3218, newText: String) {
        val data = billboards[billboardId] ?: return
        applyText(data.billboard, newText)
    }

    /**
     * Checks if a billboard is still alive/valid
     * @param billboardId The billboard UUID to check
     * @return true if the billboard is still alive, false otherwise
     */
    fun isBillboardAlive(billboardId: UUID): Boolean {
        val data = billboards[billboardId] ?: return false
        return !data.billboard.method_31481()
    }

    private fun applyText(billboard: class_8113.class_8123, text: String) {
        val nbt = class_2487()
        // The display's current NBT is read first, so only text and background are overwritten.
        // Brightness, scale and the other settings made at creation are kept.
        billboard.method_5647(nbt)
        val show = CommandBlockConfig.showBillboardText
        // The config is read each time text is applied, so switching it changes what later updates
        // show. When text is hidden, the background is cleared as well, so nothing visible is
        // left.
        val shownText = if (show) text else ""
        // The text is wrapped as a JSON text component. Backslashes and quotes are escaped so that
        // user text cannot break the JSON string.
        nbt.method_10582("text", "{\"text\":\"${jsonEscape(shownText)}\"}")
        nbt.method_10569("background", if (show) 0xFF000000.toInt() else 0)
        billboard.method_5651(nbt)
    }

    /**
     * Shows a targeted command's text above the target; it follows the target
     * and auto-despawns after [durationTicks].
     * [caster] and [originOverride] are not used.
     */
    fun castCommandBillboard(
        world: class_3218,
        caster: class_1297,
        target: class_1297,
        coloredText: String,
        durationTicks: Long,
        originOverride: class_243? = null
    ): UUID {
        return createTimedBillboard(world, target, coloredText, durationTicks)
    }

    /**
     * Ground variant: floats the text one block above a fixed point for [durationTicks].
     * [caster] and [originOverride] are not used.
     */
    fun castCommandBillboardAt(
        world: class_3218,
        caster: class_1297,
        targetPos: class_243,
        coloredText: String,
        durationTicks: Long,
        originOverride: class_243? = null
    ): UUID {
        val id = UUID.randomUUID()
        val offset = class_243(0.0, 1.0, 0.0)
        val spawnPos = targetPos.method_1019(offset)
        val billboard = createTextDisplay(world, spawnPos, coloredText)
        billboards[id] = BillboardData(
            billboard, targetPos = targetPos, offset = offset,
            expiryTick = world.method_8510() + durationTicks.coerceAtLeast(1L)
        )
        return id
    }

    private fun staffTipOf(entity: class_1297): class_243 =
        (entity as? class_1309)?.let { StaffUtil.getApproximateStaffTipPosition(it) } ?: entity.method_33571()

    private fun tickCast(world: class_3218, data: BillboardData) {
        val billboard = data.billboard
        // A billboard with no caster cannot animate, so it drops straight to SETTLED. From the
        // next tick on it follows the normal expiry and follow rules.
        val caster = data.caster ?: run { data.phase = CastPhase.SETTLED; return }
        when (data.phase) {
            CastPhase.TYPING -> {
                val tip = data.castOrigin ?: staffTipOf(caster)
                billboard.method_33574(tip)
                // phaseTick counts revealed characters during typing, so one tick advances the
                // reveal by revealPerTick letters. With plainText "heal" and revealPerTick 2, the
                // reveal runs "he", then "heal", and ends after two ticks.
                data.phaseTick += data.revealPerTick
                // The cap keeps substring inside plainText when revealPerTick overshoots the last
                // character. If plainText is empty, shown is 0 and typing ends on the first tick.
                val shown = data.phaseTick.coerceAtMost(data.plainText.length)
                // Revealed part in grey followed by a cursor; style codes are
                // only applied once the full text is written.
                val revealed = data.plainText.substring(0, shown)
                // The "§7" style code turns the revealed text and the trailing cursor grey while
                // the message is being typed.
                applyText(billboard, "§7${revealed}§7_")
                world.method_14199(
                    class_2398.field_11215,
                    tip.field_1352, tip.field_1351, tip.field_1350,
                    1, 0.05, 0.05, 0.05, 0.01
                )
                if (shown >= data.plainText.length) {
                    data.phase = CastPhase.TRAVELING
                    data.phaseTick = 0
                    // Once typing finishes, the full text with its own style codes replaces the
                    // grey preview before the flight begins.
                    applyText(billboard, data.fullText) // write the message, now flying
                }
            }
            CastPhase.TRAVELING -> {
                data.phaseTick++
                val t = (data.phaseTick.toFloat() / data.travelDuration).coerceIn(0f, 1f).toDouble()
                // The launch point is read again every tick, so when castOrigin is null the path
                // starts from the staff tip's current place and moves with the caster.
                val from = data.castOrigin ?: staffTipOf(caster)
                // The resting spot is chosen in this order: a live target entity, then a fixed
                // position, then the caster. The text therefore always has somewhere to land.
                val anchor = data.targetEntity?.method_19538() ?: data.targetPos ?: caster.method_19538()
                val to = anchor.method_1019(data.offset)
                val pos = from.method_35590(to, t)
                billboard.method_33574(pos)
                world.method_14199(
                    class_2398.field_11215,
                    pos.field_1352, pos.field_1351, pos.field_1350,
                    3, 0.1, 0.1, 0.1, 0.02
                )
                if (t >= 1.0) {
                    data.phase = CastPhase.SETTLED
                    // Expiry is counted from arrival, not from creation, so the settled text
                    // always lingers the full settleDuration no matter how long typing and travel
                    // took.
                    data.expiryTick = world.method_8510() + data.settleDuration
                    // Arrival effect: two particle bursts plus a sound.
                    world.method_14199(
                        class_2398.field_11207,
                        to.field_1352, to.field_1351, to.field_1350,
                        14, 0.25, 0.25, 0.25, 0.06
                    )
                    world.method_14199(
                        class_2398.field_11205,
                        to.field_1352, to.field_1351, to.field_1350,
                        10, 0.25, 0.25, 0.25, 0.12
                    )
                    world.method_8396(
                        null, class_2338.method_49638(to),
                        class_3417.field_14891,
                        class_3419.field_15248, 0.6f, 1.7f
                    )
                }
            }
            CastPhase.SETTLED -> {}
        }
    }

    /**
     * Updates all billboard positions to follow their target entities
     */
    fun tickBillboards(world: class_3218) {
        val iterator = billboards.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val data = entry.value
            val billboard = data.billboard

            // A display removed from outside is only dropped from tracking here. It is not
            // discarded a second time.
            if (billboard.method_31481()) {
                CommandBlockJanitor.untrackBillboard(billboard)
                // Removing through the iterator is what lets entries leave the map while the loop
                // is still walking it.
                iterator.remove()
            } else if (data.phase != CastPhase.SETTLED) {
                tickCast(world, data)
            } else if (data.expiryTick >= 0 && world.method_8510() >= data.expiryTick) {
                CommandBlockJanitor.untrackBillboard(billboard)
                billboard.method_31472()
                iterator.remove()
            } else {
                val targetEntity = data.targetEntity
                if (targetEntity != null) {
                    // A target that has been removed or is no longer alive takes its billboard
                    // with it straight away, even if the timer has not run out.
                    if (targetEntity.method_31481() || !targetEntity.method_5805()) {
                        // Target is gone or dead, remove billboard
                        CommandBlockJanitor.untrackBillboard(billboard)
                        billboard.method_31472()
                        iterator.remove()
                    } else {
                        val newPos = targetEntity.method_19538().method_1019(data.offset)
                        billboard.method_33574(newPos)
                    }
                } else {
                    val targetPos = data.targetPos
                    if (targetPos != null) {
                        billboard.method_33574(targetPos.method_1019(data.offset))
                    }
                }
            }
        }
    }

    /**
     * Removes a billboard by UUID
     */
    fun removeBillboard(billboardId: UUID) {
        billboards.remove(billboardId)?.let { data ->
            data.billboard.let {
                CommandBlockJanitor.untrackBillboard(it)
                it.method_31472()
            }
        }
    }

    /**
     * Removes all billboards
     */
    fun removeAllBillboards() {
        billboards.values.forEach { data ->
            CommandBlockJanitor.untrackBillboard(data.billboard)
            data.billboard.method_31472()
        }
        billboards.clear()
    }

    private fun createTextDisplay(world: class_3218, position: class_243, text: String): class_8113.class_8123 {
        val billboard = class_8113.class_8123(class_1299.field_42457, world)
        billboard.method_33574(position)

        // Tag it and register it with the janitor
        billboard.method_5780("avm_cb_billboard")
        // The janitor learns the UUID before the entity is spawned, so it can find every billboard
        // this class makes.
        CommandBlockJanitor.liveBillboards.add(billboard.method_5667())

        // If text showing is disabled, the text is left empty but the entity is still spawned.
        val show = CommandBlockConfig.showBillboardText
        val visibleText = if (show) text else ""

        // Set text using NBT
        val nbt = class_2487()
        billboard.method_5647(nbt)
        // Text component needs to be a JSON string
        nbt.method_10582("text", "{\"text\":\"${jsonEscape(visibleText)}\"}")
        // Set brightness (15 is max)
        val brightness = class_2487()
        brightness.method_10569("sky", 15)
        brightness.method_10569("block", 15)
        nbt.method_10566("brightness", brightness)
        // Text background: opaque black, 0 if hidden
        nbt.method_10569("background", if (show) 0xFF000000.toInt() else 0)
        // Billboard mode: center
        nbt.method_10582("billboard", "center")
        // Make text opaque (255 = fully opaque)
        nbt.method_10567("text_opacity", (-1).toByte())
        // Set line width to allow more text per line
        nbt.method_10569("line_width", 400)
        // Add shadow for better readability
        nbt.method_10556("shadow", true)
        // No interpolation when teleporting
        nbt.method_10569("teleport_duration", 0)
        // Set scale for transformation (size of billboard from config)
        val transformation = class_2487()
        transformation.method_10566("translation", floatList(0f, 0f, 0f))
        transformation.method_10566("left_rotation", floatList(0f, 0f, 0f, 1f))
        val billboardScale = CommandBlockConfig.billboardScale.toFloat()
        transformation.method_10566("scale", floatList(billboardScale, billboardScale, billboardScale))
        transformation.method_10566("right_rotation", floatList(0f, 0f, 0f, 1f))
        nbt.method_10566("transformation", transformation)
        billboard.method_5651(nbt)

        // Spawn the entity in the world
        world.method_8649(billboard)

        // Set the position again after spawning
        billboard.method_33574(position)

        return billboard
    }

    private fun floatList(vararg values: Float): class_2499 {
        val list = class_2499()
        values.forEach { list.add(class_2494.method_23244(it)) }
        return list
    }

    /**
     * Sets a custom offset for a billboard
     */
    fun setBillboardOffset(billboardId: UUID, offset: class_243) {
        val data = billboards[billboardId] ?: return
        data.offset = offset
    }

    /**
     * Updates the target position of a ground-based billboard
     */
    fun updateBillboardPosition(billboardId: UUID, position: class_243) {
        val data = billboards[billboardId] ?: return
        data.targetPos = position
        data.billboard.method_33574(position.method_1019(data.offset))
    }

    companion object {
        internal fun jsonEscape(s: String): String =
            s.replace("\\", "\\\\").replace("\"", "\\\"")
    }
}
