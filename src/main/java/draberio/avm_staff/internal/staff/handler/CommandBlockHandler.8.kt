package draberio.avm_staff.internal.staff.handler

import dev.architectury.event.EventResult
import java.util.UUID
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1297
import net.minecraft.class_1308
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_238
import net.minecraft.class_239
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3959
import net.minecraft.class_7923
import opekope2.avm_staff.api.staff.StaffHandler
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.event_handler.ImmersiveBeamGrabHandler
import draberio.avm_staff.internal.networking.c2s.play.SelectTargetPlayerC2SPacket
import draberio.avm_staff.internal.networking.s2c.play.BeamStateS2CPacket

/**
 * Handler for the Command Block Staff.
 */
class CommandBlockHandler : StaffHandler() {

    companion object {
        /**
         * Maps billboard id to the world tick at which it expires.
         */
        internal val singleBlockBillboards = mutableMapOf<UUID, Long>()

        private val billboardHandler = ImmersiveBeamGrabHandler()
        private val billboardSystem = GenericBillboardSystem()
    }

    private val beamRange = CommandBlockConfig.beamRange
    /**
     * Keyed by player UUID with the held entity's UUID as value. At most one entity per player.
     */
    private val heldEntities = mutableMapOf<UUID, UUID>()
    private val lastHeldEntityPos = mutableMapOf<UUID, class_243>()
    private val heldEntitySwing = mutableMapOf<UUID, class_243>()
    private val beamGrabCooldown = mutableMapOf<UUID, Long>()
    /**
     * Keyed by the thrown entity's UUID, not the player's. The value holds the speed and the
     * launch tick.
     */
    private val thrownEntities = mutableMapOf<UUID, Pair<Double, Long>>()
    private val toggleBound = mutableSetOf<UUID>()

    // Last paint position per player - prevents redundant setBlockState on the same block
    private val lastPaintPos = mutableMapOf<UUID, class_2338>()

    /**
     * Paints a single block at the position the player is looking at.
     * Skips the position painted last and positions that can't be replaced.
     */
    private fun paintSingleBlock(world: class_3218, player: class_3222, showBillboard: Boolean) {
        val selectedBlock = getSelectedBlock(player.method_5667()) ?: return

        val eyePos = player.method_33571()
        val lookDir = player.method_5720()
        // Reach for painting is fixed at 5 blocks, independent of beamRange.
        val endPos = eyePos.method_1019(lookDir.method_1021(5.0))
        val hitResult = world.method_17742(class_3959(
            eyePos, endPos,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            player
        ))
        val (targetBlockPos, clickSide) = when (hitResult.method_17783()) {
            // On a block hit the target is the neighbour on the hit face. On a miss it is the
            // block at the 5-block end point, treated as clicked from the default side.
            class_239.class_240.field_1332 -> hitResult.method_17777().method_10093(hitResult.method_17780()) to hitResult.method_17780()
            else -> class_2338.method_49638(endPos) to class_2350.field_11036
        }

        // Skip if we already painted this exact position (e.g. raycast stayed on same face)
        if (lastPaintPos[player.method_5667()] == targetBlockPos) return

        // Skip if the target position can't be replaced - avoid re-placing every tick
        val existingState = world.method_8320(targetBlockPos)
        if (!existingState.method_45474()) return

        // The position is recorded only after the replaceability check, so a blocked spot is
        // tested again on the next call.
        lastPaintPos[player.method_5667()] = targetBlockPos

        val blockToPlace = computePlacementState(world, player, selectedBlock, targetBlockPos, clickSide)
        world.method_8501(targetBlockPos, blockToPlace)

        val blockSoundGroup = blockToPlace.method_26231()
        world.method_8396(null, targetBlockPos, blockSoundGroup.method_10598(), class_3419.field_15245, blockSoundGroup.field_11540, blockSoundGroup.field_11539)
        world.method_8396(null, targetBlockPos, ModSounds.BEAM_START, class_3419.field_15248, 0.5f, 1.2f)

        // Show the setblock billboard only when explicitly requested
        if (showBillboard) {
            val blockId = class_7923.field_41175.method_10221(selectedBlock.method_7711()).method_12832()
            showCommandBillboardAt(
                world,
                player,
                targetBlockPos.method_46558(),
                colorizeBillboard("setblock ${targetBlockPos.method_10263()} ${targetBlockPos.method_10264()} ${targetBlockPos.method_10260()} $blockId")
            )
        }
    }

    private fun handleSingleBlockPlacement(
        world: class_3218,
        user: class_3222,
        placeAt: class_2338? = null,
        clickSide: class_2350? = null
    ): class_1269 {
        val selectedBlock = getSelectedBlock(user.method_5667())
        if (selectedBlock == null) {
            user.method_7353(class_2561.method_43470("§7[§aPlacement§7] §cNo block selected! Press V to choose."), true)
            return class_1269.field_5814
        }

        // Without an explicit position the block goes 5 blocks ahead of the eyes, even in mid-air.
        val blockPos = placeAt ?: class_2338.method_49638(
            user.method_33571().method_1019(user.method_5720().method_1021(5.0))
        )

        val currentState = world.method_8320(blockPos)
        if (!currentState.method_45474()) {
            user.method_7353(class_2561.method_43470("§7[§aPlacement§7] §cPosition blocked!"), true)
            return class_1269.field_5814
        }

        // The default side is used when the caller gives no clicked face.
        val side = clickSide ?: class_2350.field_11036
        val blockToPlace = computePlacementState(world, user, selectedBlock, blockPos, side)

        world.method_8501(blockPos, blockToPlace)

        val blockSoundGroup = blockToPlace.method_26231()
        world.method_8396(null, blockPos, blockSoundGroup.method_10598(), class_3419.field_15245, blockSoundGroup.field_11540, blockSoundGroup.field_11539)
        world.method_8396(null, user.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.5f, 1.2f)

        world.method_14199(
            class_2398.field_29644,
            blockPos.method_10263().toDouble() + 0.5,
            blockPos.method_10264().toDouble() + 0.5,
            blockPos.method_10260().toDouble() + 0.5,
            10, 0.3, 0.3, 0.3, 0.0
        )

        val staffTip = getStaffTipPosition(user)
        spawnBeamParticles(world, staffTip, blockPos.method_46558())

        // Strips translation-key prefixes, for example "block.minecraft.stone" becomes "stone".
        val itemName = selectedBlock.method_7711().method_9539()
            .removePrefix("block.minecraft.")
            .removePrefix("block.")
        val command =
            "§bsetblock §6${blockPos.method_10263()} ${blockPos.method_10264()} ${blockPos.method_10260()} §e$itemName"

        // The billboard floats one block above the placed block's center.
        val billboardPos = blockPos.method_46558().method_1031(0.0, 1.0, 0.0)
        val billboardId = billboardSystem.createBillboard(
            world,
            billboardPos,
            command
        )

        // The expiry is stored as an absolute world tick: the current time plus the billboard
        // duration.
        singleBlockBillboards[billboardId] = world.method_8510() + CommandBlockConfig.billboardDurationTicks()
        user.method_7353(
            class_2561.method_43470("§7[§aPlacement§7] §bPlaced ${selectedBlock.method_7848().string}!"),
            true
        )

        return class_1269.field_5812
    }

    override fun useOnEntity(
        staffStack: class_1799,
        world: class_1937,
        user: class_1309,
        target: class_1309,
        hand: class_1268
    ): class_1269 {
        if (hand == class_1268.field_5810) return class_1269.field_5811
        if (world.field_9236) return class_1269.field_5811
        if (user !is class_3222) return class_1269.field_5811

        val uuid = user.method_5667()
        if (abilitiesBlockedByRiding(uuid)) return class_1269.field_5811

        // A staff without the component is treated as ability 1.
        val abilityComponent = staffStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        )
        val ability = abilityComponent.selectedAbility
        if (isAbilityDisabled(ability)) return class_1269.field_5811

        // ── Electrify ─────────────────────────────────────────────────────────
        if (ability == 2) {
            val serverWorld = world as class_3218
            // Electrify toggles. A second use on the same entity removes the effect.
            return if (isEntityElectrified(target.method_5667())) {
                removeElectrifiedEntity(target.method_5667(), serverWorld)
                serverWorld.method_14199(
                    class_2398.field_11251,
                    target.method_19538().field_1352, target.method_19538().field_1351 + target.method_17682() / 2.0, target.method_19538().field_1350,
                    15, 0.3, 0.3, 0.3, 0.05
                )
                serverWorld.method_8396(null, target.method_24515(), class_3417.field_15102, class_3419.field_15248, 0.5f, 1.2f)
                user.method_7353(class_2561.method_43470("§7[§eElectrify§7] Entity un-electrified"), true)
                class_1269.field_5812
            } else {
                electrifyEntity(target.method_5667())
                target.method_5780("avm_cb_electrified")
                // Freeze non-player targets: no gravity, and no AI for mobs
                if (target !is class_1657) {
                    target.method_5875(true)
                    if (target is class_1308) {
                        target.method_5977(true)
                    }
                }
                val center = target.method_19538().method_1031(0.0, target.method_17682() / 2.0, 0.0)
                val staffTip = getStaffTipPosition(user)
                spawnElectricBeam(serverWorld, staffTip, center)
                serverWorld.method_14199(class_2398.field_29644, center.field_1352, center.field_1351, center.field_1350, 20, 0.3, 0.3, 0.3, 0.1)
                serverWorld.method_8396(null, target.method_24515(), class_3417.field_14940, class_3419.field_15248, 0.5f, 1.5f)
                // Converts seconds to ticks at 20 per second, with a floor of 20 ticks. For
                // example, 0.5 s gives 10, which is raised to 20, so the billboard never lasts
                // under one second.
                val duration = (CommandBlockConfig.billboardSeconds * 20).toLong().coerceAtLeast(20L)
                billboardSystem.createTimedBillboard(serverWorld, target, electrifyText("data merge entity ${target.method_5477().string} {Electrified:1b}"), duration)
                user.method_7353(class_2561.method_43470("§7[§eElectrify§7] Entity electrified"), true)
                class_1269.field_5812
            }
        }

        // ── Command Targeting ─────────────────────────────────────────────────
        if (ability == 6) {
            val playerUUID = user.method_5667()
            val targetUUID = target.method_5667()
            // The selection is stored per user, replacing any earlier target.
            SelectTargetPlayerC2SPacket.setSelectedTarget(playerUUID, targetUUID)
            user.method_7353(class_2561.method_43470("§7[§6Commands§7] §bSelected: §f${target.method_5477().string}"), true)
            return class_1269.field_5812
        }

        return class_1269.field_5811
    }

    /** Shows the electrified-entity visuals (beam and billboard) for [target]. */
    fun applyEntityElectrifyVisuals(player: class_3222, target: class_1309) {
        val world = player.method_51469()
        val center = target.method_19538().method_1031(0.0, target.method_17682() / 2.0, 0.0)
        val staffTip = getStaffTipPosition(player)
        spawnElectricBeam(world, staffTip, center)

        // Uses the same duration rule as the electrify branch of useOnEntity, so both paths show
        // the billboard for equal time.
        val duration = (CommandBlockConfig.billboardSeconds * 20).toLong().coerceAtLeast(20L)
        billboardSystem.createTimedBillboard(world, target, electrifyText("data merge entity ${target.method_5477().string} {Electrified:1b}"), duration)
    }

    override fun attackEntity(
        staffStack: class_1799,
        world: class_1937,
        attacker: class_1309,
        target: class_1297,
        hand: class_1268
    ): EventResult {
        val result = EventResult.pass()
        return result
    }

    private fun findEntityInBeam(world: class_3218, user: class_3222): class_1309? {
        val staffPos = getStaffTipPosition(user)
        val lookVec = user.method_5720()
        val endPos = staffPos.method_1019(lookVec.method_1021(beamRange))

        val blockHit = world.method_17742(
            class_3959(
                staffPos,
                endPos,
                class_3959.class_3960.field_17559,
                class_3959.class_242.field_1348,
                user
            )
        )

        val actualEndPos = blockHit.method_17784()
        // The block hit may stop the beam short of beamRange, so later checks use the actual hit
        // point, not endPos.
        val direction = actualEndPos.method_1020(staffPos).method_1029()
        val distance = staffPos.method_1022(actualEndPos)

        // The box spans the beam segment grown by 1.5 on every side. It is only a coarse prefilter
        // before the exact beam-distance test below.
        val box = class_238(staffPos, actualEndPos).method_1014(1.5)
        val entities = world.method_8390(class_1309::class.java, box) { entity ->
            entity != user && entity.method_5805()
        }

        // Pick the nearest entity along the beam that is close enough to it
        var closestEntity: class_1309? = null
        var closestDistance = Double.MAX_VALUE
        for (entity in entities) {
            // Entities are measured from half their height so that tall mobs are hit at their body
            // rather than their feet.
            val entityPos = entity.method_19538().method_1031(0.0, entity.method_17682() / 2.0, 0.0)
            val toEntity = entityPos.method_1020(staffPos)
            val projection = toEntity.method_1026(direction)

            // Only entities whose mid-height point projects onto the segment between the staff tip
            // and the block hit count. A negative projection is behind the tip, and one past
            // distance is beyond the wall.
            if (!(projection < 0.0) && !(projection > distance)) {
                val closestPoint = staffPos.method_1019(direction.method_1021(projection))
                val distanceToBeam = entityPos.method_1022(closestPoint)

                // Entities must be within 2.0 of the beam line. Ties on the beam go to the
                // smallest projection, which is the one nearest the tip, not the one nearest the
                // line.
                if (distanceToBeam < 2.0 && projection < closestDistance) {
                    closestDistance = projection
                    closestEntity = entity
                }
            }
        }
        return closestEntity
    }

    private fun findEntityByUUID(world: class_3218, uuid: UUID): class_1309? {
        // Returns null when the UUID is unknown here or belongs to a non-living entity.
        return world.method_14190(uuid) as? class_1309
    }

    private fun stickEntityToTip(entity: class_1309, targetPos: class_243) {
        // Fall distance and velocity are cleared before the teleport so the entity does not keep
        // old momentum.
        entity.field_6017 = 0.0f
        entity.method_18799(class_243.field_1353)
        entity.field_6037 = true

        // Teleport the entity straight to the target position
        entity.method_5859(targetPos.field_1352, targetPos.field_1351, targetPos.field_1350)
    }

    /**
     * Returns a position along the beam ray that fits inside the world without
     * embedding into walls if possible.
     *
     * If the desired drag target is inside terrain, this walks back toward
     * the player until a free position is found.
     */
    private fun boundSafePosition(
        world: class_3218,
        entity: class_1309,
        desired: class_243,
        player: class_3222
    ): class_243 {
        /**
         * True if the entity's bounding box fits at [p] without colliding.
         */
        fun fits(p: class_243): Boolean {
            // The box is rebuilt from the entity's current pose each probe, so size changes from
            // pose are respected.
            val dims = entity.method_18377(entity.method_18376())
            val box = dims.method_30757(p)
            return world.method_8587(entity, box)
        }

        if (fits(desired)) return desired

        val toPlayer = player.method_33571().method_1020(desired)
        val dist = toPlayer.method_1033()
        // When the desired point is at the player's eyes there is no direction to walk back along,
        // so the entity stays where it is.
        if (dist < 1.0e-4) return entity.method_19538()

        val dir = toPlayer.method_1021(1.0 / dist)

        // Probes step back toward the eyes in 0.2 increments. For a 3.0 gap that is up to 15
        // positions, and the first one where the box fits wins.
        var d = 0.2
        while (d <= dist) {
            val p = desired.method_1019(dir.method_1021(d))
            if (fits(p)) {
                return p
            }
            d += 0.2
        }

        // If nothing along the ray fits, the current position is kept rather than pushing the
        // entity into terrain.
        return entity.method_19538()
    }

    private fun moveEntityToPosition(entity: class_1309, targetPos: class_243) {
        val currentPos = entity.method_19538()
        val distance = currentPos.method_1022(targetPos)

        // Pull toward the target, stronger the farther away it is
        if (distance > 0.5) {
            val direction = targetPos.method_1020(currentPos).method_1029()
            val moveStrength = 0.3  // Aggressive pull speed

            // Speed scales with the gap. At 4 blocks away the velocity is 4 * 0.3 = 1.2 per tick,
            // and it shrinks as the entity closes in.
            val velocity = direction.method_1021(distance * moveStrength)
            entity.method_18799(velocity)
            entity.field_6037 = true
        } else {
            // Snap to stop when very near
            entity.method_18799(class_243.field_1353)
            entity.field_6037 = true
        }

        // Fall distance is reset every move so a held entity takes no fall damage when released.
        entity.field_6017 = 0.0f

        // Slight upward bias against gravity
        entity.method_5762(0.0, 0.04, 0.0)
    }

    /**
     * Broadcast beam state to all players for client-side beam visuals
     * @param world The server world
     * @param playerUUID The player holding the entity
     * @param targetId The network id of the held entity, or -1 when released
     */
    private fun broadcastBeamState(world: class_3218, playerUUID: UUID, targetId: Int) {
        // Send the packet directly to all players
        val packet = BeamStateS2CPacket(playerUUID, targetId)
        packet.broadcast(world.method_8503())
    }

    /**
     * Launch the entity currently held by [player] in their look direction at
     * CommandBlockConfig.beamLaunchPower.
     */
    fun launchHeldEntityInternal(player: class_3222) {
        val world = player.method_51469()
        val uuid = player.method_5667()
        // Players in toggleBound cannot launch. Their held entity stays held.
        if (uuid in toggleBound) return

        // No launch if nothing is held or the held entity is no longer found in this world.
        val entityUUID = heldEntities[uuid] ?: return
        val entity = findEntityByUUID(world, entityUUID) ?: return
        val speed = CommandBlockConfig.beamLaunchPower

        // Hold state is cleared before the release and broadcast so nothing else treats the entity
        // as still held.
        heldEntities.remove(uuid)
        heldEntitySwing.remove(uuid)
        lastHeldEntityPos.remove(uuid)
        // Grabbing is blocked for 12 ticks after launching.
        beamGrabCooldown[uuid] = world.method_8510() + 12
        billboardHandler.releaseGrab(entity)
        // -1 tells clients the beam has no target anymore.
        broadcastBeamState(world, uuid, -1)

        player.method_6075()

        // Velocity is set to the look direction scaled by beamLaunchPower, replacing any motion
        // the entity had.
        entity.method_18799(player.method_5720().method_1021(speed))
        entity.field_6037 = true
        entity.field_6017 = 0.0f

        // The throw is recorded per entity UUID with the launch tick. The stored speed is at least
        // 1.2 even when beamLaunchPower is lower.
        thrownEntities[entityUUID] = speed.coerceAtLeast(1.2) to world.method_8510()
        world.method_8396(null, player.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 1.0f, 1.3f)
    }

}
