package draberio.avm_staff.internal.staff.handler

import java.util.UUID

import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1309
import net.minecraft.class_1747
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1838
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_239
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3959
import net.minecraft.class_3965
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StatUtil

import draberio.avm_staff.commandblock.ClientPlacementState
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode

class CommandBlockHandler : StaffHandler() {
    
    /**
     * Runs each tick while the beam is held, with a reach of 6 blocks from the eye position along
     * the look direction.
     */
    private fun handleElectrifyTick(world: class_3218, user: class_3222) {
        val reach = 6.0
        val start = user.method_5836(1.0f)
        val direction = user.method_5828(1.0f)
        val end = start.method_1019(direction.method_1021(reach))
        
        // Raycast to find blocks
        val blockHit = world.method_17742(
            class_3959(
                start,
                end,
                class_3959.class_3960.field_17559,
                class_3959.class_242.field_1348,
                user
            )
        )
        
        val staffTipPos = getStaffTipPosition(user)
        
        // Check for entities first
        val targetEntity = findEntityInElectrifyBeam(world, user, start, end)
        
        // An entity in the beam takes priority over a block hit, even when the block is closer
        // along the ray.
        if (targetEntity != null) {
            // Spawn electric beam to entity
            val entityCenter = targetEntity.method_19538().method_1031(0.0, targetEntity.method_17682() / 2.0, 0.0)
            spawnElectricBeam(world, staffTipPos, entityCenter)
            
            // Apply electrified effect to entity
            if (!isEntityElectrified(targetEntity.method_5667())) {
                electrifyEntity(targetEntity.method_5667())
                // Tag entity for client-side rendering
                targetEntity.method_5780("avm_cb_electrified")
                
                // Spawn electric sparks on entity
                world.method_14199(
                    class_2398.field_29644,
                    entityCenter.field_1352, entityCenter.field_1351, entityCenter.field_1350,
                    20, 0.3, 0.3, 0.3, 0.1
                )
            }
            
            // Play sound effect on entity
            if (world.method_8510() % 5 == 0L) {
                world.method_8396(
                    null,
                    targetEntity.method_24515(),
                    class_3417.field_14940,
                    class_3419.field_15248,
                    0.5f,
                    1.5f
                )
            }
            
            // Create/update billboard for entity
            val entityCommand = "data merge entity ${targetEntity.method_5477().string} {Electrified:1b}"
            val billboardText = electrifyText(entityCommand)
            val billboardPos = targetEntity.method_19538().method_1031(0.0, targetEntity.method_17682() + 0.5, 0.0)
            updateElectrifyBillboard(world, user.method_5667(), billboardPos, billboardText)
            
        } else if (blockHit.method_17783() == class_239.class_240.field_1332) {
            // Hit a block - check if it's not air
            val blockPos = blockHit.method_17777()
            val blockState = world.method_8320(blockPos)
            
            // Air blocks get no beam, billboard or electrification.
            if (!blockState.method_26215()) {
                // Spawn electric arc particle effect from staff tip to hit position
                val targetPos = class_243.method_24953(blockPos)
                spawnElectricBeam(world, staffTipPos, targetPos)
                
                // Create command for this block
                val blockPosStr = "data merge block ${blockPos.method_10263()} ${blockPos.method_10264()} ${blockPos.method_10260()}"
                val command = "$blockPosStr {Electrified:1b}"
                val billboardText = electrifyText(command)
                val billboardPos = class_243.method_24953(blockPos)
                updateElectrifyBillboard(world, user.method_5667(), billboardPos, billboardText)
                
                // Apply electrified effect to this block
                if (!isBlockElectrified(blockPos)) {
                    electrifyBlock(blockPos, world)
                    
                    // Zap sound every 5 ticks
                    if (world.method_8510() % 5 == 0L) {
                        world.method_8396(
                            null,
                            blockPos,
                            class_3417.field_19199,
                            class_3419.field_15245,
                            0.3f,
                            1.5f
                        )
                    }
                }
                
                // Spawn tiny static sparks on electrified blocks (around the area)
                electrifiedBlocks.keys.forEach { electrifiedPos ->
                    world.method_14199(
                        class_2398.field_29644,
                        electrifiedPos.method_10263() + 0.5,
                        electrifiedPos.method_10264() + 0.5,
                        electrifiedPos.method_10260() + 0.5,
                        2,
                        0.3, 0.3, 0.3,
                        0.05
                    )
                    
                    // Occasional bright spark
                    if (world.method_8510() % 3 == 0L) {
                        world.method_14199(
                            class_2398.field_11207,
                            electrifiedPos.method_10263() + 0.5,
                            electrifiedPos.method_10264() + 0.5,
                            electrifiedPos.method_10260() + 0.5,
                            1,
                            0.2, 0.2, 0.2,
                            0.02
                        )
                    }
                }
            }
        }
    }
    
    override fun onStoppedUsing(staffStack: class_1799, world: class_1937, user: class_1309, remainingUseTicks: Int) {
        if (world.field_9236) return
        
        if (user !is class_3222) return
        val serverWorld = world as class_3218
        
        // Release the held entity (unless toggle-bound; toggle entities stay held under cursor)
        if (user.method_5667() !in toggleBound) {
            heldEntities[user.method_5667()]?.let { uuid ->
                findEntityByUUID(serverWorld, uuid)?.let { billboardHandler.releaseGrab(it) }
            }
            releaseEntity(user.method_5667(), serverWorld, true) // throwIt = true
        }
        
        // Ability 2: Electrify - stop electrify beam
        removeElectrifyBillboard(user.method_5667())
        // Beam tracking for this user is dropped so the next beam starts from fresh distance,
        // height, position and speed values.
        lastBeamDistances.remove(user.method_5667()) // Reset distance tracking
        lastBeamHeights.remove(user.method_5667()) // Reset height tracking
        lastBeamPlayerPos.remove(user.method_5667()) // Reset player position
        lastBeamMoveSpeed.remove(user.method_5667()) // Reset move speed
        
        // Block tracker - stop and remove its blocks
        val tracker = activeBlockTrackers.remove(user.method_5667())
        // Floor-maker blocks are left in the world; every other tracker mode removes the blocks it
        // placed.
        if (tracker != null) {
            if (tracker.mode != BlockTrackerMode.FLOOR_MAKER) {
                tracker.blocks.forEach { blockPos ->
                    removeScaledBlock(serverWorld, blockPos, tracker.blockScale, tracker.blockType)
                }
            }
            
            billboardSystem.removeBillboard(tracker.billboardId)
            
            serverWorld.method_8396(
                null,
                user.method_24515(),
                ModSounds.BEAM_END,
                class_3419.field_15248,
                0.8f,
                0.8f
            )
            
            user.method_7353(class_2561.method_43470("§7[§eBlock Tracker§7] §cDeactivated"), true)
        }
        // Defense wall: if it was already released, keep it standing and only
        // remove its billboard. Otherwise tear it down.
        if (user.method_5667() in defenseWallReleased) {
            defenseWallTrackers[user.method_5667()]?.let { billboardSystem.removeBillboard(it.billboardId) }
        } else {
            val wall = defenseWallTrackers.remove(user.method_5667())
            defenseWallFootprints.remove(user.method_5667())
            defenseWallPush.remove(user.method_5667())
            defenseWallPushTarget.remove(user.method_5667())
            if (wall != null) {
                wall.blocks.forEach {
                    removeScaledBlock(serverWorld, it, wall.blockScale, wall.blockType)
                }
                billboardSystem.removeBillboard(wall.billboardId)
            }
        }
        // Shaper: end the build session
        if (shaperBuilds.remove(user.method_5667()) != null) {
            serverWorld.method_8396(null, user.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 0.6f, 1.0f)
        }
        // This clears tracked projectiles for all users, not only the one who stopped.
        trackedProjectiles.clear()

        // Controlled mob - launch on staff release
        controlledEntities.remove(user.method_5667())?.let { data ->
            val entity = serverWorld.method_14190(data.entityUUID)
            if (entity != null && entity.method_5805()) {
                val lookVec = user.method_5720()
                // Launch velocity is the look vector scaled by 1.5, so looking straight ahead
                // gives a speed of 1.5 along that direction.
                entity.method_18799(lookVec.method_1021(1.5))
                // The velocity-changed flag makes the new motion get sent to clients.
                entity.field_6037 = true
                entity.method_5875(false) // Re-enable gravity
                
                // Launch sound
                serverWorld.method_8396(
                    null,
                    entity.method_24515(),
                    class_3417.field_14702,
                    class_3419.field_15248,
                    1.0f,
                    1.2f
                )
                
                // Release message
                user.method_7353(class_2561.method_43470("§7[§6Controlled§7] §aLaunched!"), true)
            }
            billboardSystem.removeBillboard(data.billboardId)
        }
    }
    
    override fun useOnBlock(
        staffStack: class_1799,
        world: class_1937,
        user: class_1309,
        target: class_2338,
        side: class_2350,
        hand: class_1268
    ): class_1269 {
        // Off-hand clicks always pass, so only a main-hand staff triggers abilities.
        if (hand == class_1268.field_5810) return class_1269.field_5811
        
        // A stack without the component behaves as ability 1, which falls through to pass below.
        val ability = staffStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility
        
        if (world.field_9236) {
            // Paint-hold placement modes pass instead of consuming the click
            val pm = ClientPlacementState.getPlacementMode()
            // On the client, ability 3 with block-tracker or single-block placement passes, so the
            // click is not consumed and the held paint action can continue; abilities 2 and 3
            // otherwise report success.
            val paintHold = ability == 3 &&
                    (pm == PlacementMode.BLOCK_TRACKER || pm == PlacementMode.SINGLE_BLOCK)
            return if ((ability == 2 || ability == 3) && !paintHold) class_1269.field_5812 else class_1269.field_5811
        }
        
        // Riding blocks abilities before the disabled checks run; order here only changes which
        // check rejects first.
        if (user is class_3222) {
            if (abilitiesBlockedByRiding(user.method_5667()))
                return class_1269.field_5811
        }
        
        if (isAbilityDisabled(ability)) return class_1269.field_5811
        
        if (user is class_3222 && disabledModeForUse(user, ability) != null)
            return class_1269.field_5811
        
        // The casts to the server world are valid because client worlds returned above.
        return when (ability) {
            2 -> handleElectrifyBlock(world as class_3218, user, target, hand)
            3 -> handleMultiBlockPlacement(staffStack, world as class_3218, user, target, side)
            else -> class_1269.field_5811
        }
    }
    
    private fun handleElectrifyBlock(world: class_3218, user: class_1309, target: class_2338, hand: class_1268): class_1269 {
        if (user !is class_3222) return class_1269.field_5811
        electrifyBlock(target, world)
        
        // Sound and particle feedback at the struck block
        world.method_8396(
            null,
            target,
            class_3417.field_19199,
            class_3419.field_15245,
            1.0f,
            1.5f
        )
        
        // The range 0..20 is inclusive, so this spawns 21 single particles.
        for (i in 0..20) {
            world.method_14199(
                class_2398.field_29644,
                target.method_10263() + 0.5,
                target.method_10264() + 0.5,
                target.method_10260() + 0.5,
                1,
                0.3, 0.3, 0.3, 0.1
            )
        }
        
        // Count staff item use
        StatUtil.incrementStaffItemUseStat(user, class_1802.field_8866)
        
        // Start using action
        user.method_6019(hand)
        
        user.method_7353(class_2561.method_43470("§7[§eElectrify§7] Hold to paint blocks!"), true)
        return class_1269.field_5812
    }
    
    private fun handleMultiBlockPlacement(staffStack: class_1799, world: class_3218, user: class_1309, target: class_2338, side: class_2350): class_1269 {
        if (user !is class_3222) return class_1269.field_5811
        
        val mode = getPlacementMode(user.method_5667())
        
        return when (mode) {
            // Single-block placement passes here so that the click is not consumed.
            PlacementMode.SINGLE_BLOCK -> {
                // Single blocks are not placed here
                return class_1269.field_5811
            }
            
            PlacementMode.FILL -> {
                // Start fill mode - select second position
                return fillSecondPos(world, user, target)
            }
            
            // The attack tracker spawns from air use, so a block click only shows a hint and
            // passes.
            PlacementMode.ATTACK_TRACKER -> {
                user.method_7353(class_2561.method_43470("§7[§aTracker§7] §eHold right-click in air to spawn!"), true)
                return class_1269.field_5811
            }
            
            PlacementMode.BLOCK_TRACKER -> {
                // Sneak+right-click cycles the Shaper shape
                if (getBlockTrackerMode(user.method_5667()) == BlockTrackerMode.SHAPER && user.method_5715()) {
                    val next = cycleShaperShape(user.method_5667())
                    user.method_7353(class_2561.method_43470("§7[§dShaper§7] Shape: §f${next.displayName}"), true)
                    world.method_8396(null, user.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.5f, 1.4f)
                    return class_1269.field_5812
                }
                return class_1269.field_5811
            }
        }
    }
    
    fun triggerStairBuilding(playerUuid: java.util.UUID) {
        stairBuildingActive.add(playerUuid)
    }

    fun isStairBuildingActive(playerUuid: java.util.UUID): Boolean {
        return stairBuildingActive.contains(playerUuid)
    }

    fun clearStairBuilding(playerUuid: java.util.UUID) {
        stairBuildingActive.remove(playerUuid)
    }

    /**
     * Get the placement state for a block, respecting rotation.
     * This mimics how vanilla placement works for blocks like stairs.
     */
    private fun computePlacementState(world: class_3218, user: class_3222, blockItem: class_1747, blockPos: class_2338, clickSide: class_2350): class_2680 {
        val block = blockItem.method_7711()
        
        // Any exception from building the context or querying the block falls back to the block's
        // default state, so a placement never fails for lack of an orientation.
        try {
            // Calculate hit position on the clicked face (center of that face)
            val hitX = blockPos.method_10263() + 0.5 - clickSide.method_10148() * 0.5
            val hitY = blockPos.method_10264() + 0.5 - clickSide.method_10164() * 0.5
            val hitZ = blockPos.method_10260() + 0.5 - clickSide.method_10165() * 0.5
            
            // Create a hit result for the context on the clicked face
            val hitResult = class_3965(
                class_243(hitX, hitY, hitZ),
                clickSide,
                blockPos,
                false
            )

            // Create placement context
            val context = class_1750(
                class_1838(
                    user,
                    class_1268.field_5808,
                    hitResult
                )
            )
            
            // Get the rotated placement state (this preserves orientation from context)
            val finalState = block.method_9605(context) ?: block.method_9564()
            return finalState
        } catch (e: Exception) {
            // Fallback to default state if placement state fails
            return block.method_9564()
        }
    }

}
