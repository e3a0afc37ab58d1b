package draberio.avm_staff.internal.staff.handler

import java.util.UUID

import net.minecraft.class_1268
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import opekope2.avm_staff.util.StatUtil
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.ImmersiveBeamGrabHandler
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode

class CommandBlockHandler : StaffHandler() {
    private val heldEntities = mutableMapOf<UUID, UUID>() // player UUID -> entity UUID this mod holds
    private val lastHeldEntityPos = mutableMapOf<UUID, class_243>() // for "swing" based on movement
    private val heldEntitySwing = mutableMapOf<UUID, class_243>() // accumulated throw/swing
    // entity UUID -> (speed, releaseTick) for the momentum slam logic
    private val thrownEntities = mutableMapOf<UUID, Pair<Double, Long>>()
    // Players whose beam is currently in "BOUND" (toggle) mode rather than a character control grab.
    private val toggleBound = mutableSetOf<UUID>()
    // How far below the staff tip a bound entity hangs.
    private val BOUND_TIP_DROP: Double

    // ========================================================================
    // SHAPER
    // ========================================================================

    /** Fill a 5-wide, 3-deep platform on the floor ahead of the player. */
    private fun tickShaperPlatform(world: net.minecraft.class_3218, player: class_3222, build: CommandBlockHandler.Companion.ShaperBuild) {
        val facing = player.method_5735()
        val side = facing.method_10170()
        val floor = player.method_24515().method_10074()
        // half = 2 gives offsets -2..2, a row five blocks wide centred on the player.
        val half = 2 // 5 wide: -2..2
        val positions = mutableListOf<class_2338>()
        // three rows ahead of the player on the floor plane
        for (f in 1..3) {
            // Rows 1..3 blocks ahead, so the platform never includes the block under the player.
            val row = floor.method_10079(facing, f)
            for (i in -half..half) positions += row.method_10079(side, i)
        }
        placeShaperBlocks(world, build, positions)
    }

    private fun placeShaperBlocks(world: net.minecraft.class_3218, build: CommandBlockHandler.Companion.ShaperBuild, positions: List<class_2338>) {
        var placed = 0
        var last: class_2338? = null
        for (pos in positions) {
            // only fill replaceable blocks
            if (world.method_8320(pos).method_45474()) {
                world.method_8501(pos, build.blockType.method_9564())
                placed++
                last = pos
            }
        }
        if (placed > 0 && last != null) {
            val sg = build.blockType.method_9564().method_26231()
            world.method_8396(null, last, sg.method_10598(), net.minecraft.class_3419.field_15245, sg.field_11540 * 0.5f, sg.field_11539 * 1.1f)
            world.method_14199(net.minecraft.class_2398.field_29644, last.method_10263() + 0.5, last.method_10264() + 0.5, last.method_10260() + 0.5, 3, 0.25, 0.25, 0.25, 0.0)
        }
    }

    // ========================================================================
    // GROUND BASE
    // ========================================================================

    /**
     * Starting one block above [near], walks down (at most 6 steps) while the block
     * below is still replaceable, so the result sits on top of the ground.
     */
    private fun groundBaseFor(world: net.minecraft.class_3218, near: class_2338): class_2338 {
        var p = near.method_10086(1)
        var steps = 0
        // Capped at 6 steps, so over a deep drop the result can still be floating.
        while (steps < 6 && world.method_8320(p.method_10074()).method_45474()) {
            p = p.method_10074(); steps++
        }
        // p.down now points at ground (or we hit the cap — fine)
        return p
    }

    override fun usageTick(staffStack: class_1799, world: class_1937, user: class_1309, remainingUseTicks: Int) {
        // Runs only on the server; the client side returns at once.
        if (world.field_9236) return
        if (user !is class_3222) return
        val serverWorld = world as class_3218

        // A staff without the component behaves as if slot 1 (Beam) were selected.
        var settings = staffStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        )
        val selectedSlot = settings.selectedAbility

        when (selectedSlot) {
            1 -> handleBeamTick(staffStack, serverWorld, user)
            2 -> handleElectrifyTick(serverWorld, user)
            3 -> {
                val placementMode = getPlacementMode(user.method_5667())
                when (placementMode) {
                    PlacementMode.SINGLE_BLOCK -> {
                        if (user.method_5715()) paintSingleBlock(serverWorld, user, showBillboard = false)
                    }
                    PlacementMode.BLOCK_TRACKER -> {
                        when (getBlockTrackerMode(user.method_5667())) {
                            BlockTrackerMode.FLOOR_MAKER -> tickFloorMaker(serverWorld, user)
                            BlockTrackerMode.DEFENSE_WALL -> tickDefenseWallProtection(serverWorld, user)
                            BlockTrackerMode.SHAPER -> tickShaper(serverWorld, user)
                        }
                    }
                    else -> {}
                }
            }
            4 -> { // Projectile
                if (!isControlModeActive(user.method_5667())) {
                    if (isAdvancedControlEnabled(user.method_5667())) {
                        handleControlledEntityTick(serverWorld, user)
                    } else {
                        launchProjectile(user, isHolding = true)
                    }
                }
            }
        }
    }

    private fun handleBeamTick(staffStack: class_1799, world: class_3218, user: class_3222) {
        val playerUUID = user.method_5667()
        // Bound (toggle) grabs are moved by tickToggleBeamsInternal, so this per-use tick must not
        // also move the same entity.
        if (playerUUID in toggleBound) return
        val entityUUID = heldEntities[playerUUID] ?: return
        val heldEntity = findEntityByUUID(world, entityUUID)
        // A held entity that vanished or died ends the grab and stops the player's item use, so
        // the staff is no longer held in use with nothing attached.
        if (heldEntity == null || !heldEntity.method_5805()) {
            releaseEntity(playerUUID, world)
            user.method_6075()
            return
        }

        billboardHandler.updateGrabs(world)

        // Smoothed swing from the entity's movement since the last tick
        val prevEntityPos = lastHeldEntityPos[playerUUID]
        if (prevEntityPos != null) {
            val delta = heldEntity.method_19538().method_1020(prevEntityPos)
            val prevSwing = heldEntitySwing[playerUUID] ?: delta
            // Exponential smoothing with weight 0.5: a previous swing of (2,0,0) and a new delta
            // of (0,0,2) give (1,0,1). On the first tick the delta seeds itself, so the swing
            // equals that delta.
            heldEntitySwing[playerUUID] = prevSwing.method_1021(0.5).method_1019(delta.method_1021(0.5))
        }
        // Stored after the swing update so the next tick measures movement since this one.
        lastHeldEntityPos[playerUUID] = heldEntity.method_19538()

        // Hold the entity along the look direction at the player's beam distance
        val staffPos = getStaffTipPosition(user)
        val holdDistance = getBeamDistance(playerUUID)
        val lookVec = user.method_5720()
        val targetPos = staffPos.method_1019(lookVec.method_1021(holdDistance))
        moveEntityToPosition(heldEntity, targetPos)

        // Turn the held entity to face the player
        val faceYaw = user.method_36454() + 180.0f
        heldEntity.method_36456(faceYaw)
        heldEntity.field_6283 = faceYaw
        heldEntity.field_6241 = faceYaw
        heldEntity.field_5982 = faceYaw
        heldEntity.field_6220 = faceYaw
        heldEntity.field_6259 = faceYaw

        if (world.method_8510() % 20L == 0L) {
            broadcastBeamState(world, playerUUID, heldEntity.method_5628())
        }

        val finalPitch = 1.0f
        val finalVolume = 0.6f
        // The loop sound is replayed every 4 ticks to keep it continuous without starting a new
        // sound each tick.
        if (world.method_8510() % 4L == 0L) {
            world.method_8396(null, user.method_24515(), ModSounds.BEAM_LOOP, class_3419.field_15248, finalVolume, finalPitch)
        }
    }

    /**
     * Toggles a bound beam grab: releases the held entity, or grabs the entity in the beam.
     */
    fun toggleBoundBeamInternal(player: class_3222) {
        val world = player.method_37908() as? net.minecraft.class_3218 ?: return
        val uuid = player.method_5667()

        // A player who already holds an entity has it released on toggle, even if that grab was
        // not made in bound mode.
        if (uuid in heldEntities) {
            heldEntities[uuid]?.let { findEntityByUUID(world, it)?.let { e -> billboardHandler.releaseGrab(e) } }
            player.method_6075()
            releaseEntity(uuid, world)
            toggleBound.remove(uuid)
            // Per-player beam distance, height and movement data live in the companion, shared by
            // all handler instances, so they are cleared here to stop stale values carrying into
            // the next grab.
            lastBeamDistances.remove(uuid)
            lastBeamHeights.remove(uuid)
            lastBeamPlayerPos.remove(uuid)
            lastBeamMoveSpeed.remove(uuid)
            world.method_8396(null, player.method_24515(), ModSounds.BEAM_END, net.minecraft.class_3419.field_15248, 1.0f, 0.8f)
            player.method_7353(class_2561.method_43470("§7[§bBeam§7] Released entity"), true)
        } else {
            // No sound, message or state change happens when nothing is in the beam.
            val target = findEntityInBeam(world, player) ?: return
            heldEntities[uuid] = target.method_5667()
            broadcastBeamState(world, uuid, target.method_5628())
            billboardHandler.startGrab(player, world, target, BeamMode.BOUND)
            toggleBound.add(uuid)
            // Starts item use in the main hand so usageTick keeps running while the grab is held.
            player.method_6019(class_1268.field_5808)
            world.method_8396(null, player.method_24515(), ModSounds.BEAM_START, net.minecraft.class_3419.field_15248, 1.0f, 1.0f)
            player.method_7353(class_2561.method_43470("§7[§bBeam§7] Grabbed: §f" + target.method_5477().string), true)
            (player.method_6047())?.let { StatUtil.incrementStaffItemUseStat(player, StaffUtil.getItemInStaff(it) ?: return) }
        }
    }

    fun releaseBeamGrab(player: class_3222, world: net.minecraft.class_3218) {
        val uuid = player.method_5667()
        heldEntities[uuid]?.let { findEntityByUUID(world, it)?.let { e -> billboardHandler.releaseGrab(e) } }
        player.method_6075()
        releaseEntity(uuid, world)
        toggleBound.remove(uuid)
    }

    /**
     * Per-tick update of thrown-entity landings and bound (toggle) beam grabs.
     */
    fun tickToggleBeamsInternal(world: net.minecraft.class_3218) {
        // First: detect landings for recently thrown entities.
        if (thrownEntities.isNotEmpty()) {
            // An explicit iterator is used so entries can be removed while looping without a
            // concurrent modification error.
            val it = thrownEntities.entries.iterator()
            while (it.hasNext()) {
                val (entityUuid, data) = it.next()
                val (speed, ticks) = data
                val entity = findEntityByUUID(world, entityUuid)
                if (entity != null && entity.method_5805()) {
                    // Landed: on the ground or colliding with a block, at least 2 ticks after the throw
                    val landed = entity.method_24828() || entity.field_5976 || entity.field_5992
                    // A landing counts only once at least 2 ticks have passed since the release
                    // tick, so an entity still touching the ground or a wall at the moment of the
                    // throw is not slammed at once.
                    if (landed && world.method_8510() - ticks >= 2) {
                        // Impact damage scales with throw speed and is clamped to 2..20; for
                        // example speed 1.2 gives 3.0, speed 3.0 gives 7.5, and speed 10 or more
                        // is capped at 20.
                        val impactDamage = (speed * 2.5).coerceIn(2.0, 20.0).toFloat()
                        entity.method_5643(world.method_48963().method_48828(), impactDamage)
                        world.method_8396(null, entity.method_24515(), net.minecraft.class_3417.field_14840, net.minecraft.class_3419.field_15248, 0.7f, 0.9f)
                        it.remove()
                    } else if (world.method_8510() - ticks > 100) {
                        it.remove() // safety: untrack if it hasn't landed in 5s
                    }
                } else {
                    // Dead or unloaded entities are untracked here; removal goes through the
                    // iterator because the map is being walked.
                    it.remove()
                }
            }
        }

        // Release any player whose main-hand staff no longer holds the Beam ability.
        heldEntities.keys.toList().forEach { uuid ->
            val player = world.method_18470(uuid) as? class_3222 ?: return@forEach
            val anyStaff = player.method_6047()
            // This check looks only at the main hand, while the bound loop below also accepts the
            // off hand, so a staff held only in the off hand is released here before that loop
            // runs.
            val stillBeam = StaffUtil.getItemInStaff(anyStaff) == class_1802.field_8866 &&
                    player.method_6047().method_57825(
                        DataComponentTypes.SELECTED_ABILITY.get(),
                        AbilityDataComponent(1)
                    ).selectedAbility == 1
            if (!stillBeam) {
                heldEntities[uuid]?.let { findEntityByUUID(world, it)?.let { e -> billboardHandler.releaseGrab(e) } }
                player.method_6075()
                releaseEntity(uuid, world)
                toggleBound.remove(uuid)
            }
        }

        // Returning early also skips the billboard update at the end, so with no bound players the
        // grab visuals are refreshed only from handleBeamTick.
        if (toggleBound.isEmpty()) return

        // Iterates a copy because players are removed from toggleBound inside the loop.
        toggleBound.toList().forEach { uuid ->
            val entityUuid = heldEntities[uuid] ?: run { toggleBound.remove(uuid); return@forEach }
            // A player not in this world is skipped but stays bound, so the grab resumes when they
            // are found again.
            val player = world.method_18470(uuid) as? class_3222 ?: return@forEach
            val entity = findEntityByUUID(world, entityUuid)
            if (entity == null || !entity.method_5805()) {
                releaseEntity(uuid, world)
                toggleBound.remove(uuid)
                player.method_6075()
                return@forEach
            }

            val staffItem = if (StaffUtil.getItemInStaff(player.method_6047()) == class_1802.field_8866) player.method_6047()
                           else if (StaffUtil.getItemInStaff(player.method_6079()) == class_1802.field_8866) player.method_6079()
                           else null
            // A stack without the component is treated as slot 1, the same default used in
            // usageTick.
            val abilityOk = staffItem?.let { it.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1))?.selectedAbility == 1 } ?: false

            if (staffItem == null || !abilityOk) {
                billboardHandler.releaseGrab(entity)
                player.method_6075()
                releaseEntity(uuid, world)
                toggleBound.remove(uuid)
                world.method_8396(null, player.method_24515(), ModSounds.BEAM_END, net.minecraft.class_3419.field_15248, 1.0f, 0.8f)
                player.method_7353(class_2561.method_43470("§7[§bBeam§7] Released entity (staff put away)"), true)
                return@forEach
            }

            // Stick it to the tip of the staff.
            val tipPos = getStaffTipPosition(player)
            // Lowers the target by half the entity height plus BOUND_TIP_DROP, so the entity's
            // centre hangs below the tip instead of its feet sitting on it.
            val dropYOffset = entity.method_17682() / 2.0 + BOUND_TIP_DROP
            val targetPos = tipPos.method_1023(0.0, dropYOffset, 0.0).let { boundSafePosition(world, entity, it, player) }

            stickEntityToTip(entity, targetPos)

            // Periodic sync of the beam state.
            if (world.method_8510() % 20L == 0L) {
                broadcastBeamState(world, uuid, entity.method_5628())
            }
        }

        // Update billboard grab visuals.
        billboardHandler.updateGrabs(world)
    }

    companion object {
        // Per-player last-known beam distance and height.
        private val lastBeamDistances = mutableMapOf<UUID, Float>()
        private val lastBeamHeights = mutableMapOf<UUID, Float>()
        // Per-player last player position and movement speed.
        private val lastBeamPlayerPos = mutableMapOf<UUID, class_243>()
        private val lastBeamMoveSpeed = mutableMapOf<UUID, Float>()
        // Billboard grab visuals for beam grabs.
        private val billboardHandler = ImmersiveBeamGrabHandler()
    }
}
