package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1309
import net.minecraft.class_1665
import net.minecraft.class_1676
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3417
import net.minecraft.class_3419
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.networking.s2c.play.ShieldStateS2CPacket

class CommandBlockHandler : StaffHandler() {

    companion object {
        private val billboardSystem = GenericBillboardSystem()
        private val shieldBillboards = mutableMapOf<UUID, UUID>()
        private val shieldDomes = mutableMapOf<UUID, ShieldDomeData>()
        // Last broadcast shield state per player, so updates are only sent on change.
        private val lastShieldBroadcast = mutableMapOf<UUID, Pair<Boolean, Double>>() // active, radius
        private val shieldVisualColor = mutableMapOf<UUID, Int>()
        private val shieldVisualWobble = mutableMapOf<UUID, Double>()
        private val beamDistances = mutableMapOf<UUID, Double>()  // Beam distance in blocks
        private val placementBlocks = mutableMapOf<UUID, class_1799>()  // Selected block for placement
        private val placementScalesX = mutableMapOf<UUID, Int>() // X-axis scale for placement (1-10)
        private val placementScalesY = mutableMapOf<UUID, Int>() // Y-axis scale for placement (1-10)
        private val placementScalesZ = mutableMapOf<UUID, Int>() // Z-axis scale for placement (1-10)
        private val electrifiedBlocks = mutableMapOf<class_2338, Long>()  // Blocks that were electrified (pos -> world time when electrified)
        private val electrifiedEntities = mutableSetOf<UUID>()  // Entities that were electrified
        // Throw distance multiplier per player (default 1.0, adjustable within 0.3-2.5).
        private val projectileThrow = mutableMapOf<UUID, Double>()
        // Placement rotation in degrees per axis (multiples of 90).
        private val placementRotations = mutableMapOf<UUID, Triple<Int, Int, Int>>()

        // ── Shield dome ────────────────────────────────────────────────────────

        fun tickShieldDomes(world: class_3218) {
            shieldDomes.forEach { (playerUUID, domeData) ->
                if (!domeData.active) {
                    // An inactive dome keeps its entry in `shieldDomes`, so the sync loop below
                    // can still send the deactivated state.
                    shieldBillboards.remove(playerUUID)?.let { billboardSystem.removeBillboard(it) }
                    return@forEach
                }
                // If the player is not in this world, the dome and billboard stay as they are
                // until the player comes back.
                val player = world.method_18470(playerUUID) ?: return@forEach
                val mainHand = player.method_6047()
                // The shield drops as soon as no command block staff is held
                if (StaffUtil.getItemInStaff(mainHand) != class_1802.field_8866 &&
                    StaffUtil.getItemInStaff(player.method_6079()) != class_1802.field_8866) {
                    // Clears the flag before `setShieldActive`, so later ticks skip this player.
                    // The inactive branch above removes any billboard that is left over.
                    domeData.active = false
                    setShieldActive(playerUUID, false)
                    shieldBillboards.remove(playerUUID)?.let { billboardSystem.removeBillboard(it) }
                    world.method_8396(null, player.method_24515(), class_3417.field_19344, class_3419.field_15248, 1.0f, 0.8f)
                    player.method_7353(class_2561.method_43470("§7[§9Shield§7] §cDeactivated (staff put away)"), true)
                    return@forEach
                }
                val radius = domeData.radius
                val origin = player.method_19538()
                val sphereBox = class_238(origin, origin).method_1014(radius)

                // Push living entities out of the dome
                val inside = world.method_8333(
                    player,
                    sphereBox
                ) { it is class_1309 }

                inside.forEach { entity ->
                    val dir = entity.method_19538().method_1020(origin)
                    // The query box is the cube around the sphere, so entities in the corners are
                    // filtered out here by their true distance.
                    if (dir.method_1033() >= radius) return@forEach
                    val flat = class_243(dir.field_1352, 0.0, dir.field_1350)
                    // An entity directly above or below the player has no horizontal offset to
                    // normalize, so it is pushed along +X instead of getting a zero vector.
                    val outward = if (flat.method_1033() < 0.0001) class_243(1.0, 0.0, 0.0) else flat.method_1029()
                    val pushStrength = 0.6
                    entity.method_5762(outward.field_1352 * pushStrength, 0.15, outward.field_1350 * pushStrength)
                    // Marks the velocity change so it is sent to clients right away and does not
                    // show up a tick late.
                    entity.field_6037 = true
                }

                // Reflect projectiles inside the dome outward along the surface normal
                val projectilesInDome = world.method_8390(
                    class_1676::class.java,
                    sphereBox
                ) { it.method_24921()?.method_5667() != playerUUID }
                projectilesInDome.forEach { proj ->
                    val curPos = proj.method_19538()
                    val distance = origin.method_1022(curPos)
                    if (distance >= radius) return@forEach
                    val outward = curPos.method_1020(origin)
                    val len = outward.method_1033()
                    // A projectile exactly at the player's position has no direction, so it is
                    // sent straight up.
                    val normal = if (len < 0.0001) class_243(0.0, 1.0, 0.0) else outward.method_1021(1.0 / len)
                    // Outgoing speed keeps the projectile's own speed, limited to 0.5-2.0. For
                    // example, an incoming speed of 3.4 leaves at 2.0 and one of 0.1 leaves at
                    // 0.5.
                    val outSpeed = proj.method_18798().method_1033().coerceIn(0.5, 2.0)
                    val out = normal.method_1021(outSpeed)
                    // Projectiles from the shield owner are excluded by the query filter, so the
                    // player's own shots pass through the dome.
                    proj.method_5875(false)
                    proj.method_18799(out)
                    proj.field_6037 = true
                    // Persistent projectiles are re-aimed along the new direction as well
                    (proj as? class_1665)?.method_7485(out.field_1352, out.field_1351, out.field_1350, outSpeed.toFloat(), 0f)
                    world.method_14199(class_2398.field_11205, curPos.field_1352, curPos.field_1351, curPos.field_1350, 8, 0.1, 0.1, 0.1, 0.15)
                    world.method_14199(class_2398.field_11207, curPos.field_1352, curPos.field_1351, curPos.field_1350, 3, 0.05, 0.05, 0.05, 0.02)
                    world.method_8396(null, proj.method_24515(), class_3417.field_15151, class_3419.field_15248, 0.5f, 1.6f)
                }

                // The billboard sits above the player at 2.5 times the radius, so it stays clear
                // of the dome as the dome grows. A radius of 4 puts it 10 blocks up.
                val offset = class_243(0.0, radius * 2.5, 0.0)

                // Shows the diameter rounded to a whole number. A radius of 3.4 shows as 7.
                val attCallback = "\u00A77attribute \u00A7b@s \u00A7egeneric.shield_size \u00A77base set \u00A7a${"%.0f".format(radius * 2)}"

                // One billboard per player is reused each tick and only moved and relabelled, so
                // no new one is created every tick.
                val existing = shieldBillboards[playerUUID]
                if (existing == null) {
                    val billboard = billboardSystem.createBillboard(world, player, attCallback, offset)
                    shieldBillboards[playerUUID] = billboard
                } else {
                    billboardSystem.setBillboardOffset(existing, offset)
                    billboardSystem.updateBillboardText(existing, world, attCallback)
                }
            }

            // Server→client sync of the shield state: sent on change, plus a
            // 20-tick heartbeat while the shield is active.
            val server = world.method_8503()
            for ((uuid, data) in shieldDomes) {
                val last = lastShieldBroadcast[uuid]
                // Radius is compared with exact Double equality, so any tiny radius change counts
                // as a change and is sent.
                val changed = last == null || last.first != data.active || last.second != data.radius
                // Repeats the broadcast every 20 ticks while the shield is active, even with no
                // change, so a client that missed a packet resyncs within a second. A dropped
                // shield is sent once on the change and then stays silent.
                val heartbeat = data.active && world.method_8510() % 20L == 0L
                if (!changed && !heartbeat) continue
                lastShieldBroadcast[uuid] = data.active to data.radius
                val packet = ShieldStateS2CPacket(
                    playerUUID = uuid,
                    active = data.active,
                    radius = data.radius,
                    visualColor = getShieldVisualColor(uuid),
                    visualWobble = getShieldVisualWobble(uuid)
                )
                packet.broadcast(server)
            }
        }


        fun setShieldVisuals(uuid: UUID, color: Int, wobble: Double) {
            // Keeps only the low 24 RGB bits, so any alpha or higher bits passed in are dropped.
            shieldVisualColor[uuid] = color and 0xFFFFFF
            // Wobble is limited to 0-3.
            shieldVisualWobble[uuid] = wobble.coerceIn(0.0, 3.0)
        }

        /**
         * Players without their own colour or wobble follow the current config value. It is not
         * stored, so config changes reach them.
         */
        fun getShieldVisualColor(uuid: UUID): Int = shieldVisualColor[uuid] ?: CommandBlockConfig.shieldColor
        fun getShieldVisualWobble(uuid: UUID): Double = shieldVisualWobble[uuid] ?: CommandBlockConfig.shieldWobble

        // ── Beam distance ──────────────────────────────────────────────────────

        /** Default beam distance from the config, clamped to 2-15 blocks. */
        private fun getDefaultBeamDistance(): Double =
            CommandBlockConfig.defaultBeamDistance.coerceIn(2.0, 15.0)

        /**
         * Each axis is stored only when its delta is non-zero and is kept within 1-10. Unset axes
         * read as 1.
         */
        fun adjustPlacementScale(playerUuid: UUID, deltaX: Int, deltaY: Int, deltaZ: Int) {
            if (deltaX != 0) {
                val currentX = placementScalesX.getOrPut(playerUuid) { 1 }
                placementScalesX[playerUuid] = (currentX + deltaX).coerceIn(1, 10)
            }
            if (deltaY != 0) {
                val currentY = placementScalesY.getOrPut(playerUuid) { 1 }
                placementScalesY[playerUuid] = (currentY + deltaY).coerceIn(1, 10)
            }
            if (deltaZ != 0) {
                val currentZ = placementScalesZ.getOrPut(playerUuid) { 1 }
                placementScalesZ[playerUuid] = (currentZ + deltaZ).coerceIn(1, 10)
            }
        }

        fun getPlacementScale(playerUuid: UUID): Triple<Int, Int, Int> {
            return Triple(
                placementScalesX[playerUuid] ?: 1,
                placementScalesY[playerUuid] ?: 1,
                placementScalesZ[playerUuid] ?: 1
            )
        }

        fun adjustBeamDistance(playerUUID: UUID, delta: Double) {
            // The default is stored on first use, so later config changes do not affect a player
            // who already has a distance.
            val currentDistance = beamDistances.getOrPut(playerUUID) { getDefaultBeamDistance() }
            val newDistance = (currentDistance + delta).coerceIn(2.0, 15.0)
            beamDistances[playerUUID] = newDistance
        }

        fun getBeamDistance(playerUUID: UUID): Double {
            // Reading also stores the default, so every player who reads gets an entry.
            return beamDistances.getOrPut(playerUUID) { getDefaultBeamDistance() }
        }

        fun adjustProjectileThrow(playerUUID: UUID, delta: Double) {
            val cur = projectileThrow.getOrPut(playerUUID) { 1.0 }
            // Keeps the multiplier within 0.3-2.5, starting from 1.0.
            projectileThrow[playerUUID] = (cur + delta).coerceIn(0.3, 2.5)
        }

        fun getProjectileThrow(playerUUID: UUID): Double {
            return projectileThrow.getOrPut(playerUUID) { 1.0 }
        }

        /**
         * Each delta is one 90° step. `mod` (unlike `%`) stays non-negative, so -1 from 0 gives
         * 270, not -90.
         */
        fun adjustPlacementRotation(playerUuid: UUID, deltaX: Int, deltaY: Int, deltaZ: Int) {
            val rotations = placementRotations.getOrPut(playerUuid) { Triple(0, 0, 0) }
            val newX = if (deltaX != 0) (rotations.first + deltaX * 90).mod(360) else rotations.first
            val newY = if (deltaY != 0) (rotations.second + deltaY * 90).mod(360) else rotations.second
            val newZ = if (deltaZ != 0) (rotations.third + deltaZ * 90).mod(360) else rotations.third
            placementRotations[playerUuid] = Triple(newX, newY, newZ)
        }

        fun getPlacementRotation(playerUuid: UUID): Triple<Int, Int, Int> {
            return placementRotations[playerUuid] ?: Triple(0, 0, 0)
        }

        // ── Block placement ────────────────────────────────────────────────────

        fun setPlacementBlock(playerUuid: UUID, block: class_1799) {
            // Stores a copy of the stack, so later changes to the caller's stack do not change the
            // saved selection.
            placementBlocks[playerUuid] = block.method_7972()
        }

        fun getPlacementBlock(playerUuid: UUID): class_1799? {
            return placementBlocks[playerUuid]
        }

        // ── Electrification ───────────────────────────────────────────────────

        fun electrifyBlock(pos: class_2338, world: class_3218) {
            // The stored world time is not used by any check here. Only whether the key is present
            // matters.
            electrifiedBlocks[pos] = world.method_8510()
        }

        fun isBlockElectrified(pos: class_2338): Boolean {
            return electrifiedBlocks.containsKey(pos)
        }

        fun tickElectrifiedBlocks(world: class_3218) {
            if (electrifiedBlocks.isEmpty()) return
            // Drop entries whose block is gone
            electrifiedBlocks.entries.removeIf { world.method_22347(it.key) }
        }

        fun removeElectrifiedBlock(pos: class_2338) {
            electrifiedBlocks.remove(pos)
        }

        fun clearAllElectrifiedBlocks() {
            electrifiedBlocks.clear()
        }

        fun getElectrifiedBlockCount(): Int {
            return electrifiedBlocks.size
        }

        fun electrifyEntity(entityUUID: UUID) {
            // Entities are never removed from this set here, so it only grows.
            electrifiedEntities.add(entityUUID)
        }

        fun isEntityElectrified(entityUUID: UUID): Boolean {
            return electrifiedEntities.contains(entityUUID)
        }
    }
}
