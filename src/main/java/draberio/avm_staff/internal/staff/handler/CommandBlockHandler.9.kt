package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1297
import net.minecraft.class_1541
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_7923
import opekope2.avm_staff.api.staff.StaffHandler
import draberio.avm_staff.content.ModParticles
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.event_handler.ImmersiveBeamGrabHandler
import draberio.avm_staff.util.BlockTrackerMode

class CommandBlockHandler : StaffHandler() {

    private val heldEntities: MutableMap<UUID, UUID> = mutableMapOf()
    private val lastHeldEntityPos: MutableMap<UUID, class_243> = mutableMapOf()
    private val heldEntitySwing: MutableMap<UUID, class_243> = mutableMapOf()
    private val thrownEntities: MutableMap<UUID, Pair<Double, Long>> = mutableMapOf()

    private val trackedProjectiles: MutableSet<UUID> = mutableSetOf()

    private fun releaseEntity(playerUUID: UUID, world: class_3218, throwIt: Boolean = false) {
        // Returns at once when this player holds nothing, so a second release does nothing.
        val entityUUID = heldEntities.remove(playerUUID) ?: return
        broadcastBeamState(world, playerUUID, -1)
        // The swing and last-position entries are dropped before the entity lookup, so they are
        // cleared even when the entity is gone.
        val swing = heldEntitySwing.remove(playerUUID)
        lastHeldEntityPos.remove(playerUUID)
        val entity = findEntityByUUID(world, entityUUID) ?: return
        billboardHandler.releaseGrab(entity)
        if (throwIt) {
            // Cap the throw speed.
            val maxThrow = 8.0
            var velocity = swing ?: class_243.field_1353
            // Drop the part of the swing that points along the player's look direction.
            val player = world.method_18470(playerUUID)
            if (player != null) {
                val look = player.method_5720()
                val fwd = velocity.method_1026(look)
                // Only a forward part is removed, and a backward or sideways swing is kept.
                // Example: swing (0,0,3) with look (0,0,1) gives fwd 3 and a zero velocity.
                if (fwd > 0.0) velocity = velocity.method_1020(look.method_1021(fwd))
            }
            val len = velocity.method_1033()
            // Scales the vector down to length 8 and keeps its direction. Example: length 10 is
            // multiplied by 0.8.
            if (len > maxThrow) velocity = velocity.method_1021(maxThrow / len)
            entity.method_18799(velocity)
            entity.field_6017 = 0f
            // Remember the throw speed (at least 1.2) and the tick it was thrown.
            if (len > 0.1) {
                thrownEntities[entityUUID] = len.coerceAtLeast(1.2) to world.method_8510()
            }
        } else {
            entity.method_18799(class_243.field_1353)
        }
        entity.field_6037 = true
    }

    // A scale above 1 fills a cube reaching scale / 2 blocks out from pos in every direction.
    private fun placeScaledBlock(world: class_3218, pos: class_2338, scale: Double, blockType: class_2248) {
        if (scale > 1.0) {
            // The radius is truncated. Scale 3 gives radius 1, a 3x3x3 cube. Scale 1.5 gives
            // radius 0, which places the same single block as the else branch.
            val radius = (scale / 2.0).toInt()
            for (x in -radius..radius) {
                for (y in -radius..radius) {
                    for (z in -radius..radius) {
                        val scaledPos = pos.method_10069(x, y, z)
                        // A cell is set only when this state check passes, so cells that fail it
                        // are left as they are.
                        if (world.method_8320(scaledPos).method_45474()) {
                            world.method_8501(scaledPos, blockType.method_9564())
                        }
                    }
                }
            }
        } else {
            if (world.method_8320(pos).method_45474()) {
                world.method_8501(pos, blockType.method_9564())
            }
        }
    }

    private fun removeScaledBlock(world: class_3218, pos: class_2338, scale: Double, blockType: class_2248) {
        if (scale > 1.0) {
            val radius = (scale / 2.0).toInt()
            for (x in -radius..radius) {
                for (y in -radius..radius) {
                    for (z in -radius..radius) {
                        val scaledPos = pos.method_10069(x, y, z)
                        val blockState = world.method_8320(scaledPos)
                        // Only cells that hold blockType are cleared, so other blocks inside the
                        // cube stay. Blocks of the same type that were already there are removed
                        // too.
                        if (blockState.method_26204() == blockType) {
                            world.method_8650(scaledPos, false)
                        }
                    }
                }
            }
        } else {
            val blockState = world.method_8320(pos)
            if (blockState.method_26204() == blockType) {
                world.method_8650(pos, false)
            }
        }
    }

    private fun spawnBeamParticles(world: class_3218, start: class_243, end: class_243) {
        val distance = start.method_1022(end)
        // There are at least 5 segments, and the inclusive range puts a dot on both ends. Example:
        // distance 2 gives 10 segments and 11 dots.
        val segments = (distance * 5).toInt().coerceAtLeast(5)
        val direction = end.method_1020(start).method_1029()
        for (i in 0..segments) {
            val progress = i.toDouble() / segments
            val particlePos = start.method_1019(direction.method_1021(distance * progress))
            world.method_14199(
                ModParticles.BEAM_DOT,
                particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                1, 0.0, 0.0, 0.0, 0.0
            )
        }
    }

    private fun handleControlledEntityTick(world: class_3218, user: class_3222) {
        val data = controlledEntities[user.method_5667()] ?: return
        val entity = world.method_14190(data.entityUUID)

        // A missing or dead entity ends control and removes its billboard, so no entry outlives
        // its entity.
        if (entity == null || !entity.method_5805()) {
            billboardSystem.removeBillboard(data.billboardId)
            controlledEntities.remove(user.method_5667())
            return
        }

        val lookVec = user.method_5720()
        val offsetDistance = 3.0
        // Pins the entity 3 blocks along the look vector. Zeroing velocity each tick keeps it from
        // drifting between updates.
        val targetPos = user.method_33571().method_1019(lookVec.method_1021(offsetDistance))
        entity.method_33574(targetPos)
        entity.method_18799(class_243.field_1353)
        entity.field_6037 = true

        val staffTip = getStaffTipPositionStatic(user)
        val entityPos = entity.method_19538()
        spawnBeamParticles(world, staffTip, entityPos)

        val matched = matchedType(entity)

        // Refresh the summon-command billboard every 5 ticks.
        if (world.method_8510() % 5 == 0L) {
            // The old billboard is removed before a new one is created, so each controlled entity
            // has at most one.
            billboardSystem.removeBillboard(data.billboardId)
            val entityId = class_7923.field_41177.method_10221(entity.method_5864()).method_12832()
            val noGravityNbt = "§7{§eNoGravity§7:§a1b§7,§eTags§7:[§acontrolled§7]}"
            val fuseNbt = "§7{§eFuse§7:§a100§7,§eTags§7:[§acontrolled§7]}"

            // Entities of class_1541 are shown with the fuse text; all others get the no-gravity
            // text.
            val nbt = if (entity is class_1541) fuseNbt else noGravityNbt
            val commandText = "§bsummon §e$entityId §6^^^2 $nbt"
            val labelPos = entity.method_19538().method_1031(0.0, 1.0, 0.0)
            data.billboardId = billboardSystem.createBillboard(world, labelPos, commandText)
        }

        val particleType = when (matched) {
            ProjectileType.POCISK -> class_2398.field_11205
            ProjectileType.SACHWICA -> class_2398.field_11240
            ProjectileType.FLASZKA -> class_2398.field_11251
            ProjectileType.PROCA -> class_2398.field_11246
            null -> class_2398.field_11215
        }
        world.method_14199(
            particleType,
            entity.method_23317(), entity.method_23318(), entity.method_23321(),
            3, 0.1, 0.1, 0.1, 0.02
        )
    }

    private fun spawnElectricBeam(world: class_3218, start: class_243, end: class_243) {
        val distance = start.method_1022(end)
        val direction = end.method_1020(start).method_1029()
        // There is no minimum count. A distance under 0.2 gives 0, and only the end burst is
        // spawned. The end point itself is not part of the loop. Example: distance 2 gives 10
        // particles at progress 0 to 0.9.
        val particleCount = (distance * 5).toInt()

        for (i in 0 until particleCount) {
            val progress = i.toDouble() / particleCount
            val particlePos = start.method_1019(direction.method_1021(distance * progress))
            world.method_14199(
                class_2398.field_29644,
                particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                1,
                0.02, 0.02, 0.02,
                0.0
            )
            // Every fourth particle gets an extra one, jittered by up to 0.075 on each axis.
            if (i % 4 == 0) {
                val randomOffset = class_243(
                    (Math.random() - 0.5) * 0.15,
                    (Math.random() - 0.5) * 0.15,
                    (Math.random() - 0.5) * 0.15
                )
                world.method_14199(
                    class_2398.field_29644,
                    particlePos.field_1352 + randomOffset.field_1352,
                    particlePos.field_1351 + randomOffset.field_1351,
                    particlePos.field_1350 + randomOffset.field_1350,
                    1,
                    0.0, 0.0, 0.0,
                    0.0
                )
            }
        }

        world.method_14199(
            class_2398.field_29644,
            end.field_1352, end.field_1351, end.field_1350,
            5, 0.15, 0.15, 0.15, 0.08
        )
    }

    /**
     * The blocks listed here are removed with blockScale and blockType when the tracker is
     * deactivated.
     */
    data class BlockTrackerData(
        val blocks: List<class_2338>,
        val blockType: class_2248,
        val blockName: String,
        val blockScale: Double,
        val maxLength: Int,
        var billboardId: UUID,
        var mode: BlockTrackerMode,
        var floorHeight: Int = 0
    )

    companion object {
        /**
         * These companion maps are shared by every handler instance. The maps above hold
         * per-instance state.
         */
        private val controlledEntities = mutableMapOf<UUID, ControlledEntityData>()

        private val billboardHandler = ImmersiveBeamGrabHandler()
        private val billboardSystem = GenericBillboardSystem()

        private val activeBlockTrackers: MutableMap<UUID, BlockTrackerData> = mutableMapOf()
        private val defenseWallTrackers: MutableMap<UUID, BlockTrackerData> = mutableMapOf()
        private val defenseWallFootprints: MutableMap<UUID, List<class_2338>> = mutableMapOf()
        private val defenseWallPush: MutableMap<UUID, Double> = mutableMapOf()
        private val defenseWallPushTarget: MutableMap<UUID, Double> = mutableMapOf()
        private val defenseWallReleased: MutableSet<UUID> = mutableSetOf()
    }

    override fun tick(staffStack: class_1799, world: class_1937, holder: class_1297, slot: Int, selected: Boolean) {
        // Runs only on the server side. The cast below relies on this check.
        if (world.field_9236) return
        // Holders that are not class_3222 are ignored.
        val user = holder as? class_3222 ?: return

        // Deactivate the block tracker and defense wall once the staff is no longer selected.
        if (!selected && (activeBlockTrackers.containsKey(user.method_5667()) || defenseWallTrackers.containsKey(user.method_5667()))) {
            // The check runs every tick while unselected, but it stops once both maps no longer
            // hold the player.
            deactivateBlockTracker(user, world as class_3218)
        }
    }

    private fun deactivateBlockTracker(player: class_3222, world: class_3218) {
        // All defense-wall state for the player is dropped whether or not a wall existed.
        val defenseData = defenseWallTrackers.remove(player.method_5667())
        defenseWallFootprints.remove(player.method_5667())
        defenseWallPush.remove(player.method_5667())
        defenseWallPushTarget.remove(player.method_5667())
        defenseWallReleased.remove(player.method_5667())
        if (defenseData != null) {
            defenseData.blocks.forEach { pos ->
                removeScaledBlock(world, pos, defenseData.blockScale, defenseData.blockType)
            }
            billboardSystem.removeBillboard(defenseData.billboardId)
        }

        val data = activeBlockTrackers.remove(player.method_5667())
        if (data != null) {
            data.blocks.forEach { pos ->
                removeScaledBlock(world, pos, data.blockScale, data.blockType)
            }
            billboardSystem.removeBillboard(data.billboardId)

            // The sound and the message are sent only when a block tracker was active. Removing
            // only a defense wall is silent.
            world.method_8396(null, player.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 0.8f, 0.8f)
            player.method_7353(class_2561.method_43470("§7[§eBlock Tracker§7] §cDeactivated"), true)
        }
        // This clears tracked projectiles for every player using this handler instance, not just
        // this player.
        trackedProjectiles.clear()
    }
}
