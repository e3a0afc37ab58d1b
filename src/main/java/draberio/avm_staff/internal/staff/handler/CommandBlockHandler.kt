/*
 * Implements the Command Block Staff as a StaffHandler whose behaviour depends on an ability
 * number read from the stack's SELECTED_ABILITY component, defaulting to 1: beam grab, electrify,
 * block placement, projectiles, shield dome and command targeting. A use starts in use, useOnBlock
 * or useOnEntity, continues through usageTick on each held tick and is torn down in
 * onStoppedUsing; longer-lived effects run from the companion's per-world tick functions.
 * Per-player state sits mostly in companion maps keyed by player UUID, while the beam-grab maps
 * live on the instance, which companion code reaches through the instance field. Most actions also
 * show a command-style label through GenericBillboardSystem.
 */
package draberio.avm_staff.internal.staff.handler

import dev.architectury.event.EventResult
import java.util.ArrayDeque
import java.util.LinkedHashSet
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1271
import net.minecraft.class_1282
import net.minecraft.class_1293
import net.minecraft.class_1294
import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1308
import net.minecraft.class_1309
import net.minecraft.class_1320
import net.minecraft.class_1322
import net.minecraft.class_1541
import net.minecraft.class_1542
import net.minecraft.class_1657
import net.minecraft.class_1665
import net.minecraft.class_1667
import net.minecraft.class_1668
import net.minecraft.class_1676
import net.minecraft.class_1677
import net.minecraft.class_1684
import net.minecraft.class_1747
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1838
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_238
import net.minecraft.class_239
import net.minecraft.class_2390
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2498
import net.minecraft.class_2561
import net.minecraft.class_2680
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3959
import net.minecraft.class_3965
import net.minecraft.class_5134
import net.minecraft.class_6089
import net.minecraft.class_6880
import net.minecraft.class_7923
import net.minecraft.class_9285
import net.minecraft.class_9334
import net.minecraft.server.MinecraftServer
import opekope2.avm_staff.api.staff.StaffAttributeModifiersComponentBuilder
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.EnchantmentUtil
import opekope2.avm_staff.util.StaffUtil
import opekope2.avm_staff.util.StatUtil
import opekope2.avm_staff.util.approximateStaffTipPosition
import org.joml.Vector3f

import draberio.avm_staff.commandblock.ClientPlacementState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.commandblock.content.Enchantments
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModParticles
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.event_handler.ImmersiveBeamGrabHandler
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.internal.networking.c2s.play.SelectTargetPlayerC2SPacket
import draberio.avm_staff.internal.networking.s2c.play.BeamStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.ControlPoolTypesS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.RideStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.ShieldStateS2CPacket
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape

/**
 * Top-level entry points that delegate to the CommandBlockHandler companion.
 */
fun getProjectileTypeForPlayer(playerUuid: UUID): ProjectileType =
    CommandBlockHandler.getProjectileType(playerUuid)

fun isAdvancedControlEnabledForPlayer(playerUuid: UUID): Boolean =
    CommandBlockHandler.isAdvancedControlEnabled(playerUuid)

/**
 * Forwards to absorbShieldDamage. True means the player's active dome took the hit; the dome may
 * also shatter inside that call once its durability reaches zero, which switches the shield off
 * and starts the break cooldown.
 */
fun absorbShieldDamageForPlayer(player: class_3222, amount: Float): Boolean =
    CommandBlockHandler.absorbShieldDamage(player, amount)

/**
 * Returns true only while the player has control mode on and the damage comes from an entity
 * tagged "controlled" (as attacker or as direct source), or from the player itself in either role.
 * For example, an untagged arrow shot by someone else gives false, and so does any damage while
 * control mode is off.
 */
fun isControlledProjectileHarmToController(player: class_3222, source: class_1282): Boolean {
    if (!CommandBlockHandler.isControlModeActive(player.method_5667())) {
        return false
    }

    val attacker = source.method_5529()
    val directSource = source.method_5526()
    val attackerControlled = isControlledEntity(attacker) || isControlledEntity(directSource)
    if (!attackerControlled && attacker !== player && directSource !== player) {
        return false
    }

    return true
}

/**
 * A null entity counts as not controlled. The test is on the "controlled" tag, which
 * tickControlledProjectiles, loadControlledProjectile and handleControlledEntityStart add and
 * shootControlledProjectile removes.
 */
private fun isControlledEntity(entity: class_1297?): Boolean =
    entity != null && entity.method_5752().contains("controlled")

fun clearStaffStateOnDeath(player: class_3222) {
    CommandBlockHandler.clearStaffStateForPlayer(player)
}

/**
 * Death, join and world change run the same teardown. Only disconnect also calls forgetPlayer, so
 * settings such as beam mode, selected block and placement mode survive death and world changes
 * but are dropped when the player leaves.
 */
fun clearStaffStateOnDisconnect(player: class_3222) {
    CommandBlockHandler.clearStaffStateForPlayer(player)
    CommandBlockHandler.forgetPlayer(player.method_5667())
}

/**
 * Passes the world being left, so the grab release, control-pool release, staff light and released
 * defense wall are all cleaned up in that world rather than in the one the player now stands in.
 */
fun clearStaffStateOnWorldChange(player: class_3222, originWorld: class_3218) {
    CommandBlockHandler.clearStaffStateForPlayer(player, originWorld)
}

fun clearStaffStateOnJoin(player: class_3222) {
    CommandBlockHandler.clearStaffStateForPlayer(player)
}

fun undoLastStaffCommand(player: class_3222) {
    CommandBlockHandler.undoLastCommand(player)
}

/**
 * True while any player's beam holds the entity: it searches the values of the instance's
 * heldEntities map, and it is false before any handler has been constructed.
 */
fun isBeamHeldEntity(entityUuid: UUID): Boolean =
    CommandBlockHandler.isBeamHeld(entityUuid)

/**
 * True when some player with control mode on, or with advanced control enabled, is present in this
 * world.
 */
fun hasActiveProjectileController(world: class_3218): Boolean =
    CommandBlockHandler.hasActiveController(world)

/**
 * Checks only the companion's tracking set, not the entity's "avm_cb_electrified" tag.
 */
fun isElectrifiedEntityTracked(entityUuid: UUID): Boolean =
    CommandBlockHandler.isEntityElectrified(entityUuid)

/**
 * Handler for the Command Block Staff. Its companion holds the per-player runtime state
 * (known staff tips, staff lights, defense walls, ride state, undo history).
 *
 * Per-player state is keyed by player UUID and kept in the companion object, so it is shared
 * across all handler instances and lasts until forgetPlayer or clearStaffStateForPlayer removes
 * it.
 */
@Suppress("unused")
class CommandBlockHandler : StaffHandler() {
    // The most recently constructed handler, reachable from static code
    init {
        // Companion functions such as tickToggleBeams, toggleBoundBeam, launchHeldEntityForward
        // and isBeamHeld reach the beam maps only through this reference, so they do nothing until
        // a handler exists, and each later construction points them at that instance's own maps.
        instance = this
    }

    // Length of the look ray findEntityInBeam casts from the staff tip; the first block hit
    // shortens it.
    private val beamRange = 50.0
    // World tick before which a player can't start a new grab. launchHeldEntityInternal sets it 12
    // ticks ahead, and handleBeamAbility compares the world time against it, treating a missing
    // entry as 0, so there is no cooldown until the first launch.
    private val beamGrabCooldown = mutableMapOf<UUID, Long>()
    // Players whose grab is in BOUND mode. handleBeamTick skips them, tickToggleBeamsInternal pins
    // their entity to the staff tip instead, and onStoppedUsing leaves their grab alive when the
    // button is released.
    private val toggleBound = mutableSetOf<UUID>()

    override val attributeModifiers: class_9285 = StaffAttributeModifiersComponentBuilder()
        .addDefault(class_5134.field_23721)
        .addDefault(class_5134.field_23723)
        .build()

    private val trackedProjectiles = mutableSetOf<UUID>()
    // Extra drop below the staff tip, in blocks, added to half the entity's height when a bound
    // entity is pinned; an entity 1.8 tall therefore sits 0.9 + 0.5 = 1.4 below the tip.
    private val BOUND_TIP_DROP = 0.5
    // Players flagged by triggerStairBuilding; in this file the set is only read and cleared
    // through isStairBuildingActive and clearStairBuilding.
    private val stairBuildingActive = mutableSetOf<UUID>()

    // Instance-side tip lookup through the util extension; companion code uses
    // getStaffTipPositionStatic, which goes through StaffUtil.
    private fun getStaffTipPosition(user: class_1309): class_243 = user.approximateStaffTipPosition

    // Ability 5 toggles the dome. While the dome is inactive and still on break cooldown, the
    // toggle is refused and the wait is shown as whole seconds plus one: 4200 ms left shows 4 + 1
    // = 5s, and 4000 ms also shows 5s. Otherwise toggleShieldDome flips the dome's active flag and
    // activeShields is set to the same value, so the two records stay in step.
    private fun handleShieldToggle(user: class_3222): class_1271<class_1799> {
        val cd = shieldCooldownRemaining(user.method_5667())
        if (!isShieldActive(user.method_5667()) && cd > 0) {
            user.method_7353(class_2561.method_43470(
                "§7[§9Shield§7] §cRecharging (${(cd / 1000) + 1}s)"
            ), true)
            return class_1271.method_22431(user.method_6047())
        }
        // When toggleShieldDome switches the dome on it also refills durability to the configured
        // maximum, so every activation starts with a full shield.
        val isNowActive = toggleShieldDome(user.method_5667())
        if (isNowActive) {
            setShieldActive(user.method_5667(), true)
            // The radius comes from the dome record, or the configured default clamped to 1.5..4.0
            // when no record exists.
            val radius = getShieldDomeRadius(user.method_5667())
            user.method_37908().method_8396(null, user.method_24515(), class_3417.field_14703, class_3419.field_15248, 1.0f, 1.5f)
            user.method_7353(class_2561.method_43470("§7[§9Shield§7] §aActivated §8(Radius: %.1f)".format(radius)), true)
        } else {
            setShieldActive(user.method_5667(), false)
            user.method_37908().method_8396(null, user.method_24515(), class_3417.field_19344, class_3419.field_15248, 1.0f, 0.8f)
            user.method_7353(class_2561.method_43470("§7[§9Shield§7] §cDeactivated"), true)
        }
        return class_1271.method_22427(user.method_6047())
    }

    // The use lasts up to 72000 ticks, so usageTick keeps running for as long as the button is
    // held and onStoppedUsing fires on release.
    override fun getMaxUseTime(staffStack: class_1799, world: class_1937, user: class_1309): Int {
        return 72000
    }

    // Right-click entry. On the client it starts the use only for ability 3 in BLOCK_TRACKER mode,
    // or SINGLE_BLOCK while sneaking, and returns method_22427 in every case. On the server it
    // refuses non-players, then checks riding, the disabled ability and the disabled mode, in that
    // order, before dispatching on the ability number.
    override fun use(staffStack: class_1799, world: class_1937, user: class_1309, hand: class_1268): class_1271<class_1799> {
        // Only main-hand use triggers abilities.
        if (hand == class_1268.field_5810) return class_1271.method_22430(staffStack)
        // The client reads the placement mode from ClientPlacementState instead of the companion's
        // placementModes map.
        if (world.field_9236) {
            val clientAbility = staffStack
                .method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1))
                .selectedAbility
            val cm = ClientPlacementState.placementMode
            if (clientAbility == 3 &&
                (cm == PlacementMode.BLOCK_TRACKER ||
                    (cm == PlacementMode.SINGLE_BLOCK && user.method_5715()))
            ) {
                user.method_6019(hand)
            }
            return class_1271.method_22427(staffStack)
        }
        // Everything below needs a player for messages and its UUID for the per-player maps, so
        // any other user gets method_22430.
        if (user !is net.minecraft.class_3222) {
            return class_1271.method_22430(staffStack)
        }
        val uuid = user.method_5667()

        // Riding the staff blocks every ability unless the config allows abilities while riding.
        if (abilitiesBlockedByRiding(uuid)) {
            return class_1271.method_22430(staffStack)
        }

        // Read again on the server; a stack without the SELECTED_ABILITY component counts as
        // ability 1.
        val ability = staffStack
            .method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1))
            .selectedAbility
        // isAbilityDisabled maps 1..6 to staff-tree keys ("beam", "electrify", and so on); any
        // other number is never disabled.
        if (isAbilityDisabled(ability)) {
            user.method_7353(
                net.minecraft.class_2561.method_43470("§7[§6Staff§7] §cThat ability is disabled on this server."), true
            )
            return class_1271.method_22430(staffStack)
        }
        // disabledModeForUse checks the finer mode keys, e.g. "beam.bound" for ability 1 in BOUND
        // mode or "placement.fill.air" for Fill in remove mode.
        if (disabledModeForUse(user, ability) != null) {
            user.method_7353(
                net.minecraft.class_2561.method_43470("§7[§6Staff§7] §cThat mode is disabled on this server."), true
            )
            return class_1271.method_22430(staffStack)
        }

        // Abilities 1, 4 and 5 share handleBeamAbility, which branches on the ability again; 2
        // only starts the use so usageTick runs handleElectrifyTick; 3 branches on the placement
        // mode; every other number, including 6, is refused here because 6 acts through
        // useOnEntity.
        return when (ability) {
            // Beam, control and shield abilities
            1, 4, 5 -> {
                handleBeamAbility(staffStack, world as net.minecraft.class_3218, user, hand)
            }

            2 -> {
                user.method_6019(hand)
                class_1271.method_22428(staffStack)
            }

            // Block placement ability
            3 -> {
                val uuid = user.method_5667()
                val mode = getPlacementMode(uuid)
                when (mode) {
                    PlacementMode.BLOCK_TRACKER -> {
                        // Sneak plus use in Shaper mode cycles the shape and returns without
                        // starting the use, so no shaper tick runs from that click.
                        if (getBlockTrackerMode(uuid) == BlockTrackerMode.SHAPER && user.method_5715()) {
                            val next = cycleShaperShape(uuid)
                            user.method_7353(
                                net.minecraft.class_2561.method_43470(
                                    "§7[§dShaper§7] Shape: §f${next.getDisplayName()}"
                                ),
                                true
                            )
                            world.method_8396(null, user.method_24515(), ModSounds.BEAM_START, net.minecraft.class_3419.field_15248, 0.5f, 1.4f)
                            return class_1271.method_22427(staffStack)
                        }

                        // Starting the use makes usageTick run the current tracker mode's tick on
                        // every held tick.
                        user.method_6019(hand)
                        val modeLabel = if (getBlockTrackerMode(uuid) == BlockTrackerMode.SHAPER)
                            "§dShaper §7(§f${getShaperShape(uuid).getDisplayName()}§7)"
                        else
                            "§e${getBlockTrackerMode(uuid).getDisplayName().string}"
                        user.method_7353(
                            net.minecraft.class_2561.method_43470("§7[§eBlock Tracker§7] $modeLabel §aActivated"),
                            true
                        )
                        class_1271.method_22428(staffStack)
                    }

                    PlacementMode.SINGLE_BLOCK -> {
                        // Clearing the last painted position lets this click paint even the spot
                        // painted last time; paintSingleBlock otherwise skips a repeated target.
                        lastPaintPos.remove(user.method_5667())
                        // The click paints once and shows a setblock billboard; only a sneaking
                        // click also starts the use, after which usageTick keeps painting while
                        // the player sneaks, without billboards.
                        paintSingleBlock(world as class_3218, user, true)
                        if (user.method_5715()) {
                            user.method_6019(hand)
                        }
                        class_1271.method_22428(staffStack)
                    }

                    PlacementMode.FILL -> {
                        // Fill uses the block the server-side look ray hits, or the block 5 ahead,
                        // as the second corner; only field_5812 from fillSecondPos becomes
                        // method_22427, every other result becomes method_22430.
                        fillSecondPos(
                            world as class_3218,
                            user,
                            getLookTargetBlock(world, user)
                        ).let { result ->
                            if (result == class_1269.field_5812) {
                                class_1271.method_22427(staffStack)
                            } else {
                                class_1271.method_22430(staffStack)
                            }
                        }
                    }

                    PlacementMode.ATTACK_TRACKER -> {
                        handleAttackTrackerStart(staffStack, world as class_3218, user, hand)
                    }
                }
            }

            else -> {
                class_1271.method_22430(staffStack)
            }
        }
    }

    // Serves abilities 1, 4 and 5. Ability 4 fires or starts a controlled entity, 5 toggles the
    // shield, and 1 either releases the current grab, so a second use works as a toggle, or grabs
    // the nearest living entity along the beam, subject to the grab cooldown. A grab records the
    // entity in heldEntities, may reset the hold distance, broadcasts the beam state and starts
    // the billboard grab visuals.
    private fun handleBeamAbility(
        staffStack: class_1799,
        world: class_3218,
        user: class_3222,
        hand: class_1268
    ): class_1271<class_1799> {
        val playerUUID = user.method_5667()
        val ability = staffStack
            .method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1))
            .selectedAbility

        // In control mode ability 4 does nothing on use; the shot in that mode comes from
        // shootControlledProjectile.
        if (ability == 4) {
            if (isControlModeActive(user.method_5667())) {
                return class_1271.method_22427(staffStack)
            }
            // With advanced control on, the use spawns one steerable entity instead of firing.
            if (isAdvancedControlEnabled(user.method_5667())) {
                return handleControlledEntityStart(staffStack, world, user, hand)
            }
            // Otherwise launch a held projectile.
            launchProjectile(user, true)
            // launchProjectile above uses the 5-tick holding cooldown, and usageTick keeps calling
            // it while held, so holding the button fires at most once every 5 ticks.
            user.method_6019(hand)
            return class_1271.method_22428(staffStack)
        }

        if (ability == 5) {
            return handleShieldToggle(user)
        }

        // A use while already holding releases: the grab visuals end first, then releaseEntity
        // runs without a throw, and the player's beam tracking maps are cleared so the next grab
        // starts fresh.
        if (heldEntities.containsKey(playerUUID)) {
            val entityUUID = heldEntities[playerUUID]
            if (entityUUID != null) {
                val entity = findEntityByUUID(world, entityUUID)
                if (entity != null)
                    billboardHandler.releaseGrab(entity)
                user.method_6075()
                // Without throwIt, releaseEntity zeroes the entity's velocity, so a manual release
                // drops it in place rather than flinging it.
                releaseEntity(playerUUID, world)
                toggleBound.remove(playerUUID)
                lastBeamDistances.remove(playerUUID)
                lastBeamHeights.remove(playerUUID)
                lastBeamPlayerPos.remove(playerUUID)
                lastBeamMoveSpeed.remove(playerUUID)
                world.method_8396(null, user.method_24515(), ModSounds.BEAM_END, net.minecraft.class_3419.field_15248, 1.0f, 0.8f)
                user.method_7353(
                    net.minecraft.class_2561.method_43470("§7[§bBeam§7] Released entity"),
                    true
                )
                return class_1271.method_22427(staffStack)
            } else {
                return class_1271.method_22431(staffStack)
            }
        }

        // World time in ticks. Before the cooldown tick set by a launch, the use returns
        // method_22431 without grabbing.
        val time = world.method_8510()
        if (time < (beamGrabCooldown[playerUUID] ?: 0L)) {
            return class_1271.method_22431(staffStack)
        }

        val targetEntity = findEntityInBeam(world, user)

        if (targetEntity != null) {
            val mode = getBeamMode(playerUUID)
            // One entity per player: a new grab overwrites the value, and the UUID is stored
            // before the visuals start.
            heldEntities[playerUUID] = targetEntity.method_5667()

            // When grabs don't pull entities to the player, the hold distance starts at the
            // current tip-to-entity distance clamped to 2..15, e.g. an entity 20 blocks away is
            // held at 15 and one 1 block away at 2; otherwise handleBeamTick uses the stored or
            // default distance.
            if (!CommandBlockConfig.beamGrabPullsToYou) {
                val grabDist = getStaffTipPosition(user)
                    .method_1022(targetEntity.method_19538())
                    .coerceIn(minBeamDistance, maxBeamDistance)
                beamDistances[playerUUID] = grabDist
            }

            broadcastBeamState(world, playerUUID, targetEntity.method_5628())
            billboardHandler.startGrab(user, world, targetEntity, mode)

            // Random pitch in 0.9..1.1.
            val randomPitch = 0.9f + (Math.random() * 0.2f).toFloat()
            world.method_8396(null, user.method_24515(), ModSounds.BEAM_START, net.minecraft.class_3419.field_15248, 1.0f, randomPitch)
            user.method_7353(
                net.minecraft.class_2561.method_43470("§7[§bBeam§7] Grabbed: §f${targetEntity.method_5477().string}"),
                true
            )

            // Precondition: the staff stack must hold an item, since the !! throws otherwise;
            // StatUtil counts a use of that item.
            StatUtil.incrementStaffItemUseStat(user, StaffUtil.getItemInStaff(staffStack)!!)

            // BOUND adds the player to toggleBound, so movement comes from tickToggleBeamsInternal
            // pinning the entity to the tip; HOLD leaves it to handleBeamTick. Both start the use
            // and differ only in the returned result.
            return if (mode == BeamMode.BOUND) {
                toggleBound.add(playerUUID)
                user.method_6019(hand)
                class_1271.method_22427(staffStack)
            } else {
                user.method_6019(hand)
                class_1271.method_22428(staffStack)
            }
        }

        return class_1271.method_22431(staffStack)
    }

    // Starts an attack tracker: a chain of blocks whose head follows the point 3 blocks along the
    // look direction. The Attack Master level sets the chain length and block scale (0: 5 at 1x,
    // 1: 7 at 1.5x, 2 or more: 9 at 2x), places the first block and shows a tp billboard using a
    // tag built from the block name. The record goes into activeBlockTrackers with mode
    // FLOOR_MAKER, which onStoppedUsing leaves standing; handleAttackTrackerTick and
    // deactivateBlockTracker remove the chain.
    private fun handleAttackTrackerStart(
        staffStack: class_1799,
        world: class_3218,
        user: class_3222,
        hand: class_1268
    ): class_1271<class_1799> {
        // Check if tracker already active for this player
        if (activeBlockTrackers.containsKey(user.method_5667())) {
            user.method_7353(class_2561.method_43470("§7[§aTracker§7] §cAlready active!"), true)
            return class_1271.method_22431(staffStack)
        }

        // Get selected block
        val selectedBlock = getSelectedBlock(user.method_5667())
        if (selectedBlock == null) {
            user.method_7353(
                class_2561.method_43470("§7[§aTracker§7] §cNo block selected! Press V to choose."),
                true
            )
            return class_1271.method_22431(staffStack)
        }

        // Get look direction and spawn first block 3 blocks ahead
        val lookDirection: class_243 = user.method_5720()
        // The head point is 3 blocks from the eyes along the look vector, rounded down to a block
        // position.
        val startOffset: class_243 = lookDirection.method_1021(3.0)
        val startPoint: class_243 = user.method_33571().method_1019(startOffset)
        val startPosBlock = class_2338.method_49638(startPoint)

        // Get Attack Master enchantment level from staff
        val attackMasterLevel = EnchantmentUtil.getEnchantmentLevel(
            staffStack,
            Enchantments.ATTACK_MASTER,
            world.method_30349()
        )

        // Calculate max length and scale based on enchantment
        val maxLength = when (attackMasterLevel) {
            0 -> 5
            1 -> 7
            else -> 9
        }
        // Scale 1.5 gives radius (1.5 / 2).toInt() = 0 in placeScaledBlock, so level 1 still
        // places single blocks; only 2.0 reaches radius 1, a 3x3x3 cube.
        val blockScale = when (attackMasterLevel) {
            0 -> 1.0
            1 -> 1.5
            else -> 2.0
        }

        // Get block name from its translation key for the command tag
        val blockType: class_2248 = selectedBlock.method_7711()
        // Removing the "block.minecraft." prefix turns a key such as "block.minecraft.stone" into
        // "stone", which becomes the "stone_attack_tracker" tag in the label; keys with other
        // prefixes keep their full form.
        val rawKey = blockType.method_9539()
        val blockName = rawKey.removePrefix("block.minecraft.").lowercase(Locale.ROOT)

        // Place scaled first block
        placeScaledBlock(world, startPosBlock, blockScale, blockType)

        // Create tracker data
        val blocks = mutableListOf(startPosBlock)

        // Spawn activation particles
        world.method_14199(
            class_2398.field_11240,
            startPosBlock.method_10263().toDouble() + 0.5,
            startPosBlock.method_10264().toDouble() + 0.5,
            startPosBlock.method_10260().toDouble() + 0.5,
            10, 0.3, 0.3, 0.3, 0.0
        )

        // Initial billboard with relative /tp command
        val enchantText = when (attackMasterLevel) {
            1 -> " §6[I] §e1.5x"
            2 -> " §6[II] §e2x"
            else -> ""
        }
        // The label starts at 1 of maxLength; the tick rebuilds it with the current count after
        // each move.
        val commandText = "§btp §e@e[tag=${blockName}_attack_tracker]§6^^^2${enchantText} §8(1/${maxLength})"
        // The billboard sits 1 block above the first block's centre.
        val billboardId = billboardSystem.createBillboard(
            world, startPosBlock.method_46558().method_1031(0.0, 1.0, 0.0), commandText
        )

        // Store tracker data
        activeBlockTrackers.put(
            user.method_5667(),
            BlockTrackerData(
                blocks,
                blockType,
                blockName,
                blockScale,
                maxLength,
                billboardId,
                BlockTrackerMode.FLOOR_MAKER
            )
        )

        // Play start sound with enchantment-based pitch variations
        val basePitch = 0.9f + (Math.random() * 0.2f).toFloat()
        val enchantmentPitch = when (attackMasterLevel) {
            1 -> 1.3f // Attack Master I - higher pitch
            2 -> 1.6f // Attack Master II - highest pitch
            else -> 1.0f // Normal
        }
        world.method_8396(
            null,
            user.method_24515(),
            ModSounds.BEAM_START,
            class_3419.field_15248,
            0.8f,
            basePitch * enchantmentPitch
        )

        user.method_7353(class_2561.method_43470("§7[§aTracker§7] §bMove cursor to grow!"), true)
        user.`method_6019`(hand)
        return class_1271.method_22428(staffStack)
    }

    // Per-tick update of an attack tracker. The whole chain and its billboard are removed when no
    // slot in the inventory list holds a staff with field_8866, when the main hand's ability isn't
    // 3, or when the placement mode isn't ATTACK_TRACKER. Otherwise a beam is drawn to the head,
    // and when the look point enters a new block the chain grows at the head or, at full length,
    // slides one step like a snake.
    private fun handleAttackTrackerTick(world: class_3218, user: class_3222) {
        val tracker: BlockTrackerData? = activeBlockTrackers.get(user.method_5667())
        if (tracker == null) return

        // Check if player still has staff in inventory
        val hasStaffInInventory = user.method_31548().field_7547.any { stack ->
            StaffUtil.getItemInStaff(stack) == class_1802.field_8866
        }

        if (!hasStaffInInventory) {
            for (blockPos in tracker.blocks) {
                removeScaledBlock(world, blockPos, tracker.blockScale, tracker.blockType)
            }
            billboardSystem.removeBillboard(tracker.billboardId)
            activeBlockTrackers.remove(user.method_5667())
            user.method_7353(
                class_2561.method_43470("§7[§aTracker§7] §cDeactivated (no staff in inventory)"),
                true
            )
            return
        }

        // Check if player still has Attack_Tracker ability selected
        val staff = user.method_6047()
        val ability = staff.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        )
        val selected = ability.selectedAbility
        if (selected != 3) {
            for (blockPos in tracker.blocks) {
                removeScaledBlock(world, blockPos, tracker.blockScale, tracker.blockType)
            }
            billboardSystem.removeBillboard(tracker.billboardId)
            activeBlockTrackers.remove(user.method_5667())
            user.method_7353(
                class_2561.method_43470("§7[§aTracker§7] §cDeactivated (switched ability)"),
                true
            )
            return
        }

        // Check if player is still in Attack_Tracker mode
        val currentMode = getPlacementMode(user.method_5667())
        if (currentMode != PlacementMode.ATTACK_TRACKER) {
            for (blockPos in tracker.blocks) {
                removeScaledBlock(world, blockPos, tracker.blockScale, tracker.blockType)
            }
            billboardSystem.removeBillboard(tracker.billboardId)
            activeBlockTrackers.remove(user.method_5667())
            user.method_7353(
                class_2561.method_43470("§7[§aTracker§7] §cDeactivated (switched placement mode)"),
                true
            )
            return
        }

        // Get look direction and calculate head position 3 blocks ahead
        val lookDirection: class_243 = user.method_5720()
        val targetOffset: class_243 = lookDirection.method_1021(3.0)
        val targetPoint: class_243 = user.method_33571().method_1019(targetOffset)
        val newHead = class_2338.method_49638(targetPoint)
        // Index 0 is the head; new blocks are inserted at the front, so the last element is the
        // oldest, the tail.
        val currentHead = tracker.blocks.get(0)

        // Spawn beam particles from the staff tip to the current head
        val beamStart: class_243 = getStaffTipPosition(user)
        val beamEnd: class_243 = currentHead.method_46558()
        spawnBeamParticles(world, beamStart, beamEnd)

        // Calculate pitch based on block height (0-320 range, 0.5-2.0 pitch)
        val minHeight = 0.0
        val maxHeight = 320.0
        val heightPercent = ((currentHead.method_10264() - minHeight) / (maxHeight - minHeight)).toFloat()
            .coerceIn(0.0f, 1.0f)
        val dynamicPitch = 0.5f + (heightPercent * 1.5f)

        // Play continuous beam loop sound every 20 ticks
        if (world.method_8510() % 20 == 0L) {
            world.method_8396(
                null, currentHead,
                ModSounds.BEAM_LOOP,
                class_3419.field_15248,
                0.3f, 1.0f
            )
        }

        // If cursor moved to a new block position
        if (newHead != currentHead) {
            // Check if we need to shift blocks (reached max length)
            if (tracker.blocks.size >= tracker.maxLength) {
                // Store old positions before shifting
                val oldPositions: List<class_2338> = tracker.blocks.toList()
                tracker.blocks.set(0, newHead)

                // Shift all blocks one position back
                for (i in 1..<tracker.blocks.size) {
                    val currentBlock = tracker.blocks.get(i)
                    val targetPosition = oldPositions.get(i - 1)

                    // If positions are different, move the block
                    if (currentBlock != targetPosition) {
                        // Remove from current position
                        removeScaledBlock(world, currentBlock, tracker.blockScale, tracker.blockType)

                        // Place at target position (which is where the previous block was)
                        placeScaledBlock(world, targetPosition, tracker.blockScale, tracker.blockType)

                        // Update tracker data to match new position
                        tracker.blocks.set(i, targetPosition)
                    }
                }

                // Place the block at the new head
                placeScaledBlock(world, newHead, tracker.blockScale, tracker.blockType)
            } else {
                // Still growing - place new block at new position and add it
                placeScaledBlock(world, newHead, tracker.blockScale, tracker.blockType)
                // Inserting at the front keeps index 0 as the head, and the growth sound plays
                // only in this branch.
                tracker.blocks.add(0, newHead)

                // Play placement sound for growing
                world.method_8396(
                    null, newHead,
                    class_3417.field_14788,
                    class_3419.field_15245,
                    0.3f, 1.5f
                )
            }

            // Calculate relative position from old head to new head
            val deltaX = (newHead.method_10263() - currentHead.method_10263())
            val deltaY = (newHead.method_10264() - currentHead.method_10264())
            val deltaZ = (newHead.method_10260() - currentHead.method_10260())

            // Generate relative /tp command
            var tpCommand = "^^^2" // default fallback

            // Only the first non-zero axis, in X, Y, Z order, goes into the relative command: a
            // move of (+1, -1, 0) gives "~1~~", and (0, -2, 0) gives "~~-2~".
            if (deltaX != 0) {
                val prefix = if (deltaX > 0) "" else "-"
                tpCommand = "~" + prefix + java.lang.Math.abs(deltaX) + "~~"
            } else if (deltaY != 0) {
                val prefix = if (deltaY > 0) "~" else "~-"
                tpCommand = "~" + prefix + java.lang.Math.abs(deltaY) + "~"
            } else if (deltaZ != 0) {
                val prefix = if (deltaZ > 0) "" else "-"
                tpCommand = "~~" + prefix + java.lang.Math.abs(deltaZ)
            }

            // Update billboard on every block change
            billboardSystem.removeBillboard(tracker.billboardId)

            // Generate dynamic tag based on block name
            val tag = tracker.blockName + "_attack_tracker"

            // Display with tag selector and relative command + scale info
            val scaleText = when {
                tracker.blockScale >= 2.0 -> " §6[II] §e2x"
                tracker.blockScale >= 1.5 -> " §6[I] §e1.5x"
                else -> ""
            }
            val commandText =
                "§btp §e@e[tag=$tag]§6${tpCommand}${scaleText} §8(${tracker.blocks.size}/${tracker.maxLength})"

            // Get the start block for billboard positioning
            val startBlock = if (tracker.blocks.isEmpty())
                newHead
            else
                tracker.blocks.get(tracker.blocks.size - 1)
            // The new billboard sits 1 above the tail block, the last element of the list.
            tracker.billboardId = billboardSystem.createBillboard(
                world, startBlock.method_46558().method_1031(0.0, 1.0, 0.0), commandText
            )

            // Spawn growth particles at new head
            world.method_14199(
                class_2398.field_29644,
                newHead.method_10263() + 0.5, newHead.method_10264() + 0.5, newHead.method_10260() + 0.5,
                3, 0.2, 0.2, 0.2, 0.05
            )
        }
    }

    /**
     * Tick handler for Floor Maker.
     * Automatically places a bridge of selected blocks under the player's feet.
     */
    private fun tickFloorMaker(world: class_3218, player: class_3222) {
        // Reuse BlockTrackerData for state management
        var tracker = activeBlockTrackers.get(player.method_5667())

        // The Floor Maker record is created on the first tick of a use and removed by
        // onStoppedUsing, which leaves its blocks in the world.
        if (tracker == null) {
            // Initialize if not exists
            val selectedBlock = getSelectedBlock(player.method_5667())
            if (selectedBlock == null) {
                player.method_7353(
                    class_2561.method_43470("§7[§aFloor Maker§7] §cNo block selected! Press V to choose."),
                    true
                )
                player.method_6075()
                return
            }

            val blockType = selectedBlock.method_7711()

            // Here blockName is the block's display-name string, unlike the key-based name of the
            // attack tracker; the bridge list has no cap, since buildBridgeForward appends every
            // block it places.
            tracker = BlockTrackerData(
                mutableListOf<class_2338>(),
                blockType,
                blockType.method_9518().getString(),
                1.0,
                5,
                UUID.randomUUID(),
                BlockTrackerMode.FLOOR_MAKER,
                0
            )
            activeBlockTrackers.put(player.method_5667(), tracker)

            // Start sound
            world.method_8396(
                null,
                player.method_24515(),
                ModSounds.BEAM_START,
                class_3419.field_15248,
                0.8f,
                1.2f
            )
            player.method_7353(
                class_2561.method_43470("§7[§aBuilder§7] §eActivated! Walk forward to build a bridge."),
                true
            )
        }
        // Place under feet every tick
        buildBridgeForward(world, player, tracker)

        // Billboard update occasionally
        if (world.method_8510() % 5 == 0L && !tracker.blocks.isEmpty()) {
            val lastBlock = tracker.blocks.last()
            billboardSystem.removeBillboard(tracker.billboardId)
            val blockTypeId = class_7923.field_41175.method_10221(tracker.blockType)
            val cmdStr = "setblock ${lastBlock.method_10263()} ${lastBlock.method_10264()} " +
                "${lastBlock.method_10260()} ${blockTypeId.method_12832()}"
            val billboardPos = lastBlock.method_46558().method_1031(0.0, 1.5, 0.0)
            tracker.billboardId =
                billboardSystem.createBillboard(world, billboardPos, Companion.colorizeBillboard(cmdStr))
        }
    }

    // Places the tracker's block one below the player's feet position when that cell holds a
    // different block and isn't already in the list. It replaces whatever is there, not only
    // replaceable blocks, except that a field_9987 block is left alone; each new block gets its
    // place sound, a beam from the staff tip and particles.
    private fun buildBridgeForward(
        world: class_3218,
        player: class_3222,
        tracker: BlockTrackerData
    ) {
        val footPos = player.method_24515()
        val targetPos = footPos.method_10074()
        val currentBlockState: class_2680 = world.method_8320(targetPos)
        if (currentBlockState.method_26204() != tracker.blockType &&
            !tracker.blocks.contains(targetPos)
        ) {
            // A field_9987 block below the player is left as it is and nothing is recorded.
            if (currentBlockState.method_27852(class_2246.field_9987)) return
            world.method_8501(targetPos, tracker.blockType.method_9564())
            // Recording the position stops the same cell from being placed and sounded again on
            // later ticks.
            tracker.blocks.add(targetPos)
            val blockSoundGroup: class_2498 = tracker.blockType.method_9564().method_26231()
            world.method_8396(
                null, targetPos,
                blockSoundGroup.method_10598(),
                class_3419.field_15245,
                blockSoundGroup.field_11540 * 0.5f,
                blockSoundGroup.field_11539
            )

            val beamStart: class_243 = getStaffTipPosition(player)
            val beamEnd: class_243 = targetPos.method_46558()
            spawnBeamParticles(world, beamStart, beamEnd)
            world.method_14199(
                class_2398.field_29644,
                targetPos.method_10263() + 0.5,
                targetPos.method_10264() + 0.5,
                targetPos.method_10260() + 0.5,
                5, 0.3, 0.1, 0.3, 0.05
            )
        }
    }

    /**
     * Searches from two blocks above to three blocks below feetY for the highest open space
     * resting on a solid block at (x, z); falls back to feetY.
     */
    private fun defenseWallGroundY(world: class_3218, x: Int, z: Int, feetY: Int): Int {
        val max = feetY + 2
        val min = feetY - 3
        // With feetY 64 it checks y = 66, 65, ..., 61 and returns the first y whose block is air
        // or replaceable while the block at y-1 is neither. On flat ground whose top solid block
        // is at 63, 66 and 65 fail because the cell below is air, and 64 succeeds.
        for (y in max downTo min) {
            val atHead = world.method_8320(class_2338(x, y, z))
            val atFeet = world.method_8320(class_2338(x, y - 1, z))
            val airAtHead = atHead.method_26215() || atHead.method_45474()
            val blockBelow = !atFeet.method_26215() && !atFeet.method_45474()
            if (airAtHead && blockBelow) return y
        }
        return feetY
    }

    /**
     * Defense wall: a 3-wide, 3-tall wall placed in front of the player along their facing,
     * hugging the ground. It slides toward the current push target; once released and the
     * push has settled, its billboard is removed.
     */
    private fun tickDefenseWallProtection(world: class_3218, player: class_3222) {
        // With nothing selected, every tick messages the player and calls method_6075; the block
        // type is otherwise taken from the selection only when the tracker is first created.
        val blockItem = getSelectedBlock(player.method_5667())
        if (blockItem == null) {
            player.method_7353(
                class_2561.method_43470("§7[§cDefense Wall§7] §cNo block selected! Press V to choose."), true
            )
            player.method_6075()
            return
        }

        // The tracker persists across ticks and uses until deactivateBlockTracker, onStoppedUsing
        // for an unreleased wall, or clearStaffStateForPlayer for a released one removes it.
        val tracker = defenseWallTrackers.getOrPut(player.method_5667()) {
            BlockTrackerData(
                blocks = ArrayList(),
                blockType = blockItem.method_7711(),
                blockName = blockItem.method_7711().method_9518().string,
                blockScale = 1.0,
                maxLength = 9,
                billboardId = UUID.randomUUID(),
                mode = BlockTrackerMode.DEFENSE_WALL,
                floorHeight = 128
            ).also {
                world.method_8396(null, player.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.8f, 0.9f)
                player.method_7353(class_2561.method_43470("§7[§cDefense Wall§7] §eGuard up — the wall follows where you aim."), true)
            }
        }

        // The wall slides 0.6 blocks per tick toward the current push target.
        val target = defenseWallPushTarget[player.method_5667()]
        // Example: at push 0 with target 3.0 the push goes 0.6, 1.2, 1.8, 2.4, 3.0 over five
        // ticks, each step clearing the cached footprint so the wall is rebuilt; once the push is
        // within 0.001 of the target, the target is removed, which marks the push as settled.
        if (target != null) {
            val current = defenseWallPush[player.method_5667()] ?: 0.0
            if (current < target - 0.001) {
                defenseWallPush[player.method_5667()] = (current + DEFENSE_WALL_PUSH_SPEED).coerceAtMost(target)
                defenseWallFootprints.remove(player.method_5667())
            } else if (current > target + 0.001) {
                defenseWallPush[player.method_5667()] = (current - DEFENSE_WALL_PUSH_SPEED).coerceAtLeast(target)
                defenseWallFootprints.remove(player.method_5667())
            } else defenseWallPushTarget.remove(player.method_5667())
        }

        // A released wall is rebuilt only while a push is still moving it; once settled, each tick
        // removes its billboard and returns before touching any blocks.
        val released = player.method_5667() in defenseWallReleased
        val pushing = player.method_5667() in defenseWallPushTarget
        if (released && !pushing) {
            // Player let go and the push has finished settling: drop the billboard.
            defenseWallTrackers[player.method_5667()]?.let { billboardSystem.removeBillboard(it.billboardId) }
            return
        }

        // Wall plane: perpendicular to the player's facing, advanced along it by the push.
        val yaw = Math.toRadians(player.method_36454().toDouble())
        val fwdX = -kotlin.math.sin(yaw)
        val fwdZ = kotlin.math.cos(yaw)
        val perpX = -fwdZ
        val perpZ = fwdX
        val baseY = player.method_24515().method_10264()
        // The centre is DEFENSE_WALL_DISTANCE (2) plus the current push ahead of the player's
        // exact position, e.g. push 3 puts it 5 blocks out.
        val forwardOffset = DEFENSE_WALL_DISTANCE + (defenseWallPush[player.method_5667()] ?: 0.0)
        val cx = player.method_23317() + fwdX * forwardOffset
        val cz = player.method_23321() + fwdZ * forwardOffset
        val half = 1

        val footprint = ArrayList<class_2338>()
        // Three columns at offsets -1, 0 and 1 along the perpendicular, each grounded separately
        // by defenseWallGroundY, so the wall follows uneven terrain column by column.
        for (s in -half..half) {
            val sx = kotlin.math.floor(cx + perpX * s).toInt()
            val sz = kotlin.math.floor(cz + perpZ * s).toInt()
            val sy = defenseWallGroundY(world, sx, sz, baseY)
            // 3 blocks tall
            for (h in 0..2) footprint.add(class_2338(sx, sy + h, sz))
        }
        // Skip the rebuild when the wall hasn't moved
        if (defenseWallFootprints[player.method_5667()] == footprint) return
        // The new footprint is cached so later ticks in the same spot return early.
        defenseWallFootprints[player.method_5667()] = footprint

        // Retract the old wall; place only where terrain is open air
        tracker.blocks.forEach { pos ->
            if (world.method_8320(pos).method_26204() == tracker.blockType) world.method_8650(pos, false)
        }
        // The list is rebuilt from scratch and only cells this wall actually filled enter it, so
        // later retractions only touch wall blocks.
        tracker.blocks.clear()
        var placed = 0
        footprint.forEach { pos ->
            val current = world.method_8320(pos)
            if (current.method_26215() || current.method_45474()) {
                world.method_8501(pos, tracker.blockType.method_9564())
                tracker.blocks.add(pos)
                placed++
            }
        }
        // Wall centre at the player's foot height, used for the sound and the particles.
        val here = class_2338(kotlin.math.floor(cx).toInt(), baseY, kotlin.math.floor(cz).toInt())
        // Feedback and the billboard refresh happen only when at least one block was placed; a
        // wall blocked entirely by terrain keeps its previous billboard.
        if (placed > 0) {
            val snd = tracker.blockType.method_9564().method_26231()
            world.method_8396(null, here, snd.method_10598(), class_3419.field_15245, snd.field_11540 * 0.4f, snd.field_11539 * 1.1f)
            world.method_14199(class_2398.field_29644, here.method_10263() + 0.5, here.method_10264() + 1.0, here.method_10260() + 0.5, 6, 0.6, 0.8, 0.6, 0.02)

            // Refresh the /fill billboard showing the wall's new location
            billboardSystem.removeBillboard(tracker.billboardId)
            // Bounding box of the placed blocks, non-empty because placed is above 0. Columns at x
            // 10..12, y 64..66 and z 5 give "fill 10 64 5 12 66 5 <id>" with the label at (11.5,
            // 67.5, 5.5).
            val minX = tracker.blocks.minOf { pos -> pos.method_10263() }; val maxX = tracker.blocks.maxOf { pos -> pos.method_10263() }
            val minY = tracker.blocks.minOf { pos -> pos.method_10264() }; val maxY = tracker.blocks.maxOf { pos -> pos.method_10264() }
            val minZ = tracker.blocks.minOf { pos -> pos.method_10260() }; val maxZ = tracker.blocks.maxOf { pos -> pos.method_10260() }
            val blockId = class_7923.field_41175.method_10221(tracker.blockType).method_12832()
            val fillCommand = colorizeBillboard("fill $minX $minY $minZ $maxX $maxY $maxZ $blockId")
            val billboardPos = class_243((minX + maxX) / 2.0 + 0.5, maxY + 1.5, (minZ + maxZ) / 2.0 + 0.5)
            tracker.billboardId = billboardSystem.createBillboard(world, billboardPos, fillCommand)
        }
    }

    // On the first tick of a session it snapshots the block, origin, facing and start tick into a
    // ShaperBuild; a WALL session also grounds five base columns two blocks ahead. Each tick then
    // dispatches on the current shape, read afresh, so cycling mid-session switches builders while
    // keeping the same record; a session that didn't start as WALL has no base columns, so WALL
    // places nothing in it.
    private fun tickShaper(world: class_3218, player: class_3222) {
        val build = shaperBuilds.getOrPut(player.method_5667()) {
            val blockItem = getSelectedBlock(player.method_5667())
            // The return inside getOrPut leaves tickShaper without creating a session, so the next
            // tick checks the selection again.
            if (blockItem == null) {
                player.method_7353(
                    class_2561.method_43470("§7[§dShaper§7] §cNo block selected! Press V to choose."), true
                )
                player.method_6075()
                return
            }
            // facing snapshot — keeps the shape locked to the facing at start
            val facing = player.method_5735()
            val blockType: class_2248 = blockItem.method_7711()
            val origin: class_2338 = player.method_24515()
            val startTick: Long = world.method_8510()
            ShaperBuild(
                blockType = blockType,
                origin = origin,
                facing = facing,
                lastGrowTick = startTick
            ).also {
                when (getShaperShape(player.method_5667())) {
                        ShaperShape.WALL -> {
                            // The base point is 2 blocks ahead of the feet along facing, and the
                            // five columns run at offsets -2..2 along facing.method_10170(), each
                            // lowered onto the ground by groundBaseFor.
                            val side = facing.method_10170()
                            val base = player.method_24515().method_10079(facing, 2) // 2 ahead of player
                            it.baseColumns = (-2..2).map { s ->
                                groundBaseFor(world, base.method_10079(side, s))
                            }
                        }
                        else -> {}
                    }
                shaperBuilds[player.method_5667()] = it
                world.method_8396(null, player.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.8f, 0.7f)
                player.method_7353(
                    class_2561.method_43470("§7[§dShaper§7] §eShaping §f${getShaperShape(player.method_5667()).getDisplayName()}§e…"), true
                )
            }
        }
        when (getShaperShape(player.method_5667())) {
            ShaperShape.WALL -> tickShaperWall(world, player, build)
            ShaperShape.STAIRS -> tickShaperStairs(world, player, build)
            ShaperShape.PLATFORM -> tickShaperPlatform(world, player, build)
        }
    }

    // Grows the wall by one layer every SHAPER_GROW_INTERVAL (4) ticks up to SHAPER_WALL_HEIGHT
    // (5) layers. Because lastGrowTick starts at the session's first tick, layers appear 4, 8, 12,
    // 16 and 20 ticks later. Layer y is placed at each base column raised by y, filling only
    // replaceable cells, and growHeight advances even when a layer places nothing.
    private fun tickShaperWall(world: class_3218, player: class_3222, build: ShaperBuild) {
        val cols = build.baseColumns ?: return // only set for wall builds
        if (build.growHeight >= SHAPER_WALL_HEIGHT) return
        if (world.method_8510() - build.lastGrowTick < SHAPER_GROW_INTERVAL) return
        build.lastGrowTick = world.method_8510()

        val y = build.growHeight
        var placed = 0
        cols.forEach { b ->
            val pos = b.method_10086(y)
            if (world.method_8320(pos).method_45474()) {
                world.method_8501(pos, build.blockType.method_9564())
                build.blocks.add(pos)
                placed++
                world.method_14199(
                    class_2398.field_29644, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                    3, 0.25, 0.25, 0.25, 0.0
                )
            }
        }
        build.growHeight++
        if (placed > 0) {
            val snd = build.blockType.method_9564().method_26231()
            // Pitch rises 0.06 per layer, e.g. layer 4 plays at (0.8 + 0.24) = 1.04 times the
            // group's pitch.
            world.method_8396(null, cols.first().method_10086(y), snd.method_10598(), class_3419.field_15245, snd.field_11540 * 0.6f, snd.field_11539 * (0.8f + y * 0.06f))
        }
    }

    // Keeps a three-wide staircase matching the current step count: step k (from 0) is k + 1
    // blocks ahead of the anchor and k blocks up. Each tick it works out the wanted cells, removes
    // placed cells no longer wanted, then fills missing ones, so scrolling the count down retracts
    // the top steps; two steps give the cell 1 ahead at anchor height and the cell 2 ahead 1 up,
    // each with a neighbour on either side.
    private fun tickShaperStairs(world: class_3218, player: class_3222, build: ShaperBuild) {
        val length = getShaperStairSteps(player.method_5667())
        // Anchor and facing are taken from the player on the first stairs tick
        if (build.stairAnchor == null) {
            build.stairAnchor = player.method_24515()
            build.stairFacing = player.method_5735()
        }
        // Set just above when missing, so the !! holds.
        val anchor = build.stairAnchor!!
        val facing = build.stairFacing ?: player.method_5735()
        val side = facing.method_10170()

        val desired = LinkedHashSet<class_2338>()
        for (k in 0 until length) {
            val rise = k
            val step = anchor.method_10079(facing, k + 1).method_10086(rise)
            for (w in -1..1) desired.add(step.method_10079(side, w))
        }

        // Retract
        val toRemove = build.stairPlaced.filter { it !in desired }
        // Only cells recorded in stairPlaced are considered, and only those still of the build's
        // block are set to field_10124, so blocks the stairs never placed remain.
        toRemove.forEach { pos ->
            if (world.method_8320(pos).method_26204() == build.blockType) {
                world.method_8501(pos, class_2246.field_10124.method_9564())
            }
            build.stairPlaced.remove(pos)
            build.blocks.remove(pos)
        }

        // A count of 0 retracts every step and places nothing.
        if (length <= 0) return

        // Extend, then remember only the positions that actually hold the block
        val newBlocks = desired.filter { it !in build.stairPlaced }
        placeShaperBlocks(world, build, newBlocks)
        build.stairPlaced.addAll(newBlocks.filter { world.method_8320(it).method_26204() == build.blockType })
    }

    // Written every beam tick; releaseEntity and launchHeldEntityInternal remove it.
    private val lastHeldEntityPos = mutableMapOf<UUID, class_243>() // for "swing" based on movement
    // Smoothed per-tick movement of the held entity; releaseEntity with throwIt turns it into the
    // throw velocity.
    private val heldEntitySwing = mutableMapOf<UUID, class_243>() // accumulated throw/swing

    // ========================================================================
    // SHAPER
    // ========================================================================

    /** Fill a 5-wide, 3-deep platform on the floor ahead of the player. */
    private fun tickShaperPlatform(world: net.minecraft.class_3218, player: class_3222, build: CommandBlockHandler.Companion.ShaperBuild) {
        // Unlike the wall, the platform uses the player's current facing and floor on every tick,
        // so it follows the player; cells already filled are skipped by placeShaperBlocks.
        val facing = player.method_5735()
        val side = facing.method_10170()
        val floor = player.method_24515().method_10074()
        val half = 2 // 5 wide: -2..2
        val positions = mutableListOf<class_2338>()
        // three rows ahead of the player on the floor plane
        for (f in 1..SHAPER_PLATFORM_REACH) {
            val row = floor.method_10079(facing, f)
            // Rows 1, 2 and 3 ahead on the layer below the feet, each spanning side offsets -2..2,
            // 15 cells in all.
            for (i in -half..half) positions += row.method_10079(side, i)
        }
        placeShaperBlocks(world, build, positions)
    }

    // Fills only replaceable cells and plays one sound and one particle burst at the last cell
    // filled, so a batch makes a single sound. It neither returns nor records what it placed;
    // tickShaperStairs reads the world afterwards to learn which cells took the block.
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
        // With ground at y 63 and near at y 66, p starts at 67 and steps down while the cell below
        // is replaceable: 67, 66, 65, 64, stopping when 63 is solid after 3 steps. After 6 steps
        // it stops at near minus 5 whatever lies below.
        var p = near.method_10086(1)
        var steps = 0
        while (steps < 6 && world.method_8320(p.method_10074()).method_45474()) {
            p = p.method_10074(); steps++
        }
        // p.down now points at ground (or we hit the cap — fine)
        return p
    }

    // Runs every held tick on the server and dispatches on the selected ability: 1's HOLD grab,
    // 2's electrify beam, 3's painting and tracker modes, and 4's held fire or steering all run
    // here, while 5 and 6 have no per-tick work. The placement branch re-reads the player's modes
    // every tick, so changing mode mid-use changes what the next tick does.
    override fun usageTick(staffStack: class_1799, world: class_1937, user: class_1309, remainingUseTicks: Int) {
        if (world.field_9236) return
        if (user !is class_3222) return
        val serverWorld = world as class_3218

        var abilityComponent = staffStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        )
        val selectedSlot = abilityComponent.selectedAbility

        when (selectedSlot) {
            1 -> handleBeamTick(staffStack, serverWorld, user)
            2 -> handleElectrifyTick(serverWorld, user)
            3 -> {
                val placementMode = getPlacementMode(user.method_5667())
                when (placementMode) {
                    PlacementMode.SINGLE_BLOCK -> {
                        // Painting continues only while sneaking, and without billboards.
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
                // In control mode the held use does nothing; otherwise advanced control steers the
                // entity from handleControlledEntityStart, and plain mode fires through
                // launchProjectile, whose 5-tick cooldown limits the rate.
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

    // Per-tick step of a HOLD grab. It drops the grab when the entity is gone or dead, updates the
    // swing estimate used when throwing, and pulls the entity toward a point beamDistance along
    // the look ray from the staff tip. It also turns the entity to face the player, rebroadcasts
    // the beam state every 20 ticks and plays the loop sound every 4 ticks.
    private fun handleBeamTick(staffStack: class_1799, world: class_3218, user: class_3222) {
        val playerUUID = user.method_5667()
        // Bound grabs are moved by tickToggleBeamsInternal, so this tick leaves them alone.
        if (playerUUID in toggleBound) return
        val entityUUID = heldEntities[playerUUID] ?: return
        val heldEntity = findEntityByUUID(world, entityUUID)
        if (heldEntity == null || !heldEntity.method_5805()) {
            releaseEntity(playerUUID, world)
            user.method_6075()
            return
        }

        // updateGrabs also runs at the end of tickToggleBeamsInternal.
        billboardHandler.updateGrabs(world)

        // Smoothed swing from the entity's movement since the last tick
        val prevEntityPos = lastHeldEntityPos[playerUUID]
        if (prevEntityPos != null) {
            val delta = heldEntity.method_19538().method_1020(prevEntityPos)
            val prevSwing = heldEntitySwing[playerUUID] ?: delta
            // Each tick the swing becomes half the old swing plus half the latest movement,
            // starting from the first movement: movements of 0.4 then 0.2 along one axis give
            // swings of 0.4 then 0.3.
            heldEntitySwing[playerUUID] = prevSwing.method_1021(0.5).method_1019(delta.method_1021(0.5))
        }
        lastHeldEntityPos[playerUUID] = heldEntity.method_19538()

        // Hold the entity along the look direction at the player's beam distance
        val staffPos = getStaffTipPosition(user)
        val holdDistance = getBeamDistance(playerUUID)
        val lookVec = user.method_5720()
        val targetPos = staffPos.method_1019(lookVec.method_1021(holdDistance))
        // moveEntityToPosition sets a velocity rather than teleporting, so the entity trails
        // behind fast cursor moves.
        moveEntityToPosition(heldEntity, targetPos)

        // Turn the held entity to face the player
        val faceYaw = user.method_36454() + 180.0f
        heldEntity.method_36456(faceYaw)
        heldEntity.field_6283 = faceYaw
        heldEntity.field_6241 = faceYaw
        heldEntity.field_5982 = faceYaw
        heldEntity.field_6220 = faceYaw
        heldEntity.field_6259 = faceYaw

        // The beam state is broadcast again once every 20 ticks while the grab lasts.
        if (world.method_8510() % 20L == 0L) {
            broadcastBeamState(world, playerUUID, heldEntity.method_5628())
        }

        val finalPitch = 1.0f
        val finalVolume = 0.6f
        // Loop sound every 4 ticks at volume 0.6 and pitch 1.0.
        if (world.method_8510() % 4L == 0L) {
            world.method_8396(null, user.method_24515(), ModSounds.BEAM_LOOP, class_3419.field_15248, finalVolume, finalPitch)
        }
    }

    /**
     * Toggles a bound beam grab: releases the held entity, or grabs the entity in the beam.
     */
    fun toggleBoundBeamInternal(player: class_3222) {
        // Needs a server world; from any other world it returns without change.
        val world = player.method_37908() as? net.minecraft.class_3218 ?: return
        val uuid = player.method_5667()

        // The release path matches handleBeamAbility's release, including clearing the beam
        // tracking maps. The grab path always uses BOUND whatever the player's beam mode, and
        // doesn't check the grab cooldown.
        if (uuid in heldEntities) {
            heldEntities[uuid]?.let { findEntityByUUID(world, it)?.let { e -> billboardHandler.releaseGrab(e) } }
            player.method_6075()
            releaseEntity(uuid, world)
            toggleBound.remove(uuid)
            lastBeamDistances.remove(uuid)
            lastBeamHeights.remove(uuid)
            lastBeamPlayerPos.remove(uuid)
            lastBeamMoveSpeed.remove(uuid)
            world.method_8396(null, player.method_24515(), ModSounds.BEAM_END, net.minecraft.class_3419.field_15248, 1.0f, 0.8f)
            player.method_7353(class_2561.method_43470("§7[§bBeam§7] Released entity"), true)
        } else {
            // Nothing in the beam means no change and no message.
            val target = findEntityInBeam(world, player) ?: return
            heldEntities[uuid] = target.method_5667()
            broadcastBeamState(world, uuid, target.method_5628())
            billboardHandler.startGrab(player, world, target, BeamMode.BOUND)
            toggleBound.add(uuid)
            player.method_6019(class_1268.field_5808)
            world.method_8396(null, player.method_24515(), ModSounds.BEAM_START, net.minecraft.class_3419.field_15248, 1.0f, 1.0f)
            player.method_7353(class_2561.method_43470("§7[§bBeam§7] Grabbed: §f" + target.method_5477().string), true)
            (player.method_6047())?.let { StatUtil.incrementStaffItemUseStat(player, StaffUtil.getItemInStaff(it) ?: return) }
        }
    }

    // Quiet release used by clearStaffStateForPlayer: no sound or message, and unlike the other
    // release paths it leaves the beam distance and height tracking maps in place.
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
            // data holds the throw speed and the world tick of the throw.
            val it = thrownEntities.entries.iterator()
            while (it.hasNext()) {
                val (entityUuid, data) = it.next()
                val (speed, launchTick) = data
                val entity = findEntityByUUID(world, entityUuid)
                if (entity != null && entity.method_5805()) {
                    // Landed: on the ground or colliding with a block, at least 2 ticks after the throw
                    val landed = entity.method_24828() || entity.field_5976 || entity.field_5992
                    if (landed && world.method_8510() - launchTick >= 2) {
                        // Impact damage is 2.5 per unit of throw speed, kept within 2..20: speed
                        // 1.2 gives 3.0, and speed 10 gives 25, capped to 20.
                        val impactDamage = (speed * 2.5).coerceIn(2.0, 20.0).toFloat()
                        entity.method_5643(world.method_48963().method_48828(), impactDamage)
                        world.method_8396(null, entity.method_24515(), net.minecraft.class_3417.field_14840, net.minecraft.class_3419.field_15248, 0.7f, 0.9f)
                        it.remove()
                    } else if (world.method_8510() - launchTick > 100) {
                        it.remove() // safety: untrack if it hasn't landed in 5s
                    }
                } else if (entity != null || world.method_8510() - launchTick > 100) {
                    // Dead entities are untracked here; one not in this world is left to its own
                    // world's tick until the 5s limit. Removal goes through the iterator because
                    // the map is being walked.
                    it.remove()
                }
            }
        }

        // Release any player whose main-hand staff no longer holds the Beam ability.
        heldEntities.keys.toList().forEach { uuid ->
            val player = world.method_18470(uuid) as? class_3222 ?: return@forEach
            // Checked every tick for every holder in this world, HOLD and BOUND alike, looking
            // only at the main hand.
            val mainHandStack = player.method_6047()
            val stillBeam = StaffUtil.getItemInStaff(mainHandStack) == class_1802.field_8866 &&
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

        // Without bound grabs the tick ends here, before updateGrabs.
        if (toggleBound.isEmpty()) return

        // Iterates a copy so the set can change inside the loop; a player with no held entity left
        // is dropped from the bound set.
        toggleBound.toList().forEach { uuid ->
            val entityUuid = heldEntities[uuid] ?: run { toggleBound.remove(uuid); return@forEach }
            // A player not in this world is skipped, so each world's call handles only its own
            // players.
            val player = world.method_18470(uuid) as? class_3222 ?: return@forEach
            val entity = findEntityByUUID(world, entityUuid)
            if (entity == null || !entity.method_5805()) {
                releaseEntity(uuid, world)
                toggleBound.remove(uuid)
                player.method_6075()
                return@forEach
            }

            // Here the staff may be in either hand, main hand first.
            val staffItem = if (StaffUtil.getItemInStaff(player.method_6047()) == class_1802.field_8866) player.method_6047()
                           else if (StaffUtil.getItemInStaff(player.method_6079()) == class_1802.field_8866) player.method_6079()
                           else null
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
            val dropYOffset = entity.method_17682() / 2.0 + BOUND_TIP_DROP
            // boundSafePosition pulls the target back toward the player's eyes when the drop point
            // would put the entity inside blocks.
            val targetPos = tipPos.method_1023(0.0, dropYOffset, 0.0).let { boundSafePosition(world, entity, it, player) }

            // stickEntityToTip teleports the entity, unlike the HOLD path, which sets a velocity.
            stickEntityToTip(entity, targetPos)

            // Periodic sync of the beam state.
            if (world.method_8510() % 20L == 0L) {
                broadcastBeamState(world, uuid, entity.method_5628())
            }
        }

        // Update billboard grab visuals.
        billboardHandler.updateGrabs(world)
    }

    // Per-tick electrify beam reaching ELECTRIFY_REACH (6) blocks from method_5836 along
    // method_5828. An entity near the beam takes priority over the block raycast: the nearest one
    // within 2 blocks of the line is marked and tagged, otherwise a non-air hit block is marked in
    // electrifiedBlocks. Either way the player's single electrify billboard is moved onto the
    // target and its text replaced with a data merge command.
    private fun handleElectrifyTick(world: class_3218, user: class_3222) {
        val reach = ELECTRIFY_REACH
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
                        // Every third tick each marked block also gets one field_11207 particle,
                        // for all entries in electrifiedBlocks, not only the one hit.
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

    // Runs when the use ends, on the server. It throws a HOLD grab using the swing and keeps BOUND
    // grabs, clears the electrify billboard and beam tracking, removes a block tracker (leaving
    // FLOOR_MAKER blocks), tears down an unreleased defense wall but keeps a released one, ends a
    // shaper session without removing its blocks, and launches an advanced-control entity along
    // the look direction at speed 1.5.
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
        lastBeamDistances.remove(user.method_5667()) // Reset distance tracking
        lastBeamHeights.remove(user.method_5667()) // Reset height tracking
        lastBeamPlayerPos.remove(user.method_5667()) // Reset player position
        lastBeamMoveSpeed.remove(user.method_5667()) // Reset move speed

        // Block tracker - stop and remove its blocks
        val tracker = activeBlockTrackers.remove(user.method_5667())
        if (tracker != null) {
            // Blocks of a tracker with mode FLOOR_MAKER stay as built; other modes have their
            // blocks removed.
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
        // The set belongs to the handler instance and is cleared whole, for all players.
        trackedProjectiles.clear()

        // Controlled mob - launch on staff release
        controlledEntities.remove(user.method_5667())?.let { data ->
            val entity = serverWorld.method_14190(data.entityUUID)
            if (entity != null && entity.method_5805()) {
                val lookVec = user.method_5720()
                // Launch velocity is the look vector times 1.5.
                entity.method_18799(lookVec.method_1021(1.5))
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
            // The billboard is removed even when the entity is already gone.
            billboardSystem.removeBillboard(data.billboardId)
        }
    }

    // Block right-click. The client decides whether the click is consumed, as the comment below
    // describes; the server applies the riding, ability and mode gates and then hands ability 2 to
    // handleElectrifyBlock and 3 to handleMultiBlockPlacement, while all other abilities pass.
    override fun useOnBlock(
        staffStack: class_1799,
        world: class_1937,
        user: class_1309,
        target: class_2338,
        side: class_2350,
        hand: class_1268
    ): class_1269 {
        if (hand == class_1268.field_5810) return class_1269.field_5811

        val ability = staffStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility

        if (world.field_9236) {
            // Paint-hold placement modes pass instead of consuming the click
            val pm = ClientPlacementState.placementMode
            // On the client, ability 3 with block-tracker or single-block placement passes, so the
            // click is not consumed and the held paint action can continue; abilities 2 and 3
            // otherwise report success. A sneaking click in Shaper mode is consumed: the server's
            // useOnBlock already cycles the shape, and a following item use would cycle it again.
            val paintHold = ability == 3 && (pm == PlacementMode.SINGLE_BLOCK || pm == PlacementMode.BLOCK_TRACKER &&
                    !(user.method_5715() && ClientPlacementState.blockTrackerMode == BlockTrackerMode.SHAPER))
            return if ((ability == 2 || ability == 3) && !paintHold) class_1269.field_5812 else class_1269.field_5811
        }

        if (user is class_3222) {
            if (abilitiesBlockedByRiding(user.method_5667()))
                return class_1269.field_5811
        }

        if (isAbilityDisabled(ability)) return class_1269.field_5811

        if (user is class_3222 && disabledModeForUse(user, ability) != null)
            return class_1269.field_5811

        return when (ability) {
            2 -> handleElectrifyBlock(world as class_3218, user, target, hand)
            3 -> handleMultiBlockPlacement(staffStack, world as class_3218, user, target, side)
            else -> class_1269.field_5811
        }
    }

    // Marks the clicked block, plays feedback, counts a staff use and starts the use, so usageTick
    // continues with handleElectrifyTick on whatever the player looks at. The loop spawns 21
    // single-particle bursts, for i from 0 to 20.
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

    // Block right-click for ability 3. SINGLE_BLOCK and ATTACK_TRACKER pass; FILL completes the
    // selection with the clicked block as the second corner; BLOCK_TRACKER handles only sneaking
    // in Shaper mode, where it cycles the shape, and passes otherwise.
    private fun handleMultiBlockPlacement(staffStack: class_1799, world: class_3218, user: class_1309, target: class_2338, side: class_2350): class_1269 {
        if (user !is class_3222) return class_1269.field_5811

        val mode = getPlacementMode(user.method_5667())

        return when (mode) {
            PlacementMode.SINGLE_BLOCK -> {
                // Single blocks are not placed here
                return class_1269.field_5811
            }

            PlacementMode.FILL -> {
                // Start fill mode - select second position
                return fillSecondPos(world, user, target)
            }

            PlacementMode.ATTACK_TRACKER -> {
                user.method_7353(class_2561.method_43470("§7[§aTracker§7] §eHold right-click in air to spawn!"), true)
                return class_1269.field_5811
            }

            PlacementMode.BLOCK_TRACKER -> {
                // Sneak+right-click cycles the Shaper shape
                if (getBlockTrackerMode(user.method_5667()) == BlockTrackerMode.SHAPER && user.method_5715()) {
                    val next = cycleShaperShape(user.method_5667())
                    user.method_7353(class_2561.method_43470("§7[§dShaper§7] Shape: §f${next.getDisplayName()}"), true)
                    world.method_8396(null, user.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.5f, 1.4f)
                    return class_1269.field_5812
                }
                return class_1269.field_5811
            }
        }
    }

    // Stair building is a per-instance set of players, managed only through these three methods.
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

        // Any exception while building the context or computing the state falls back to the
        // block's default state.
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
            return block.method_9605(context) ?: block.method_9564()
        } catch (e: Exception) {
            // Fallback to default state if placement state fails
            return block.method_9564()
        }
    }

    /**
     * Keyed by player UUID with the held entity's UUID as value. At most one entity per player.
     * isBeamHeld checks the values, so one entity counts as held while any player holds it.
     */
    private val heldEntities = mutableMapOf<UUID, UUID>()
    // Entity UUID to (throw speed, world tick of the throw); tickToggleBeamsInternal applies
    // landing damage from the speed and drops entries after a landing, a death, or 100 ticks.
    private val thrownEntities = mutableMapOf<UUID, Pair<Double, Long>>()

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
        val endPos = eyePos.method_1019(lookDir.method_1021(SINGLE_BLOCK_RANGE))
        // A ray of SINGLE_BLOCK_RANGE (5) from the eyes with shape mode field_17558.
        val hitResult = world.method_17742(class_3959(
            eyePos, endPos,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            player
        ))
        // A block hit paints the neighbouring cell on the hit face, with that face as the side; a
        // miss paints the cell at the ray's end with side field_11036.
        val (targetBlockPos, clickSide) = when (hitResult.method_17783()) {
            class_239.class_240.field_1332 -> hitResult.method_17777().method_10093(hitResult.method_17780()) to hitResult.method_17780()
            else -> class_2338.method_49638(endPos) to class_2350.field_11036
        }

        // Skip if we already painted this exact position (e.g. raycast stayed on same face)
        if (lastPaintPos[player.method_5667()] == targetBlockPos) return

        // Skip if the target position can't be replaced - avoid re-placing every tick
        val existingState = world.method_8320(targetBlockPos)
        if (!existingState.method_45474()) return

        // Stored only once the cell is paintable, so a blocked target doesn't suppress a later
        // attempt at the same spot once it clears.
        lastPaintPos[player.method_5667()] = targetBlockPos

        // Orientation comes from computePlacementState, as if the player had clicked that face.
        val blockToPlace = computePlacementState(world, player, selectedBlock, targetBlockPos, clickSide)
        world.method_8501(targetBlockPos, blockToPlace)

        val blockSoundGroup = blockToPlace.method_26231()
        world.method_8396(null, targetBlockPos, blockSoundGroup.method_10598(), class_3419.field_15245, blockSoundGroup.field_11540, blockSoundGroup.field_11539)
        world.method_8396(null, targetBlockPos, ModSounds.BEAM_START, class_3419.field_15248, 0.5f, 1.2f)

        // Show the setblock billboard only when explicitly requested
        if (showBillboard) {
            val blockId = class_7923.field_41175.method_10221(selectedBlock.method_7711()).method_12832()
            // showCommandBillboardAt starts the billboard from the staff tip when one was reported
            // within the last 10 ticks.
            showCommandBillboardAt(
                world,
                player,
                targetBlockPos.method_46558(),
                colorizeBillboard("setblock ${targetBlockPos.method_10263()} ${targetBlockPos.method_10264()} ${targetBlockPos.method_10260()} $blockId")
            )
        }
    }

    // Places the selected block at placeAt, or at the block 5 along the look from the eyes, if
    // that cell is replaceable, then shows a setblock billboard whose expiry tick goes into
    // singleBlockBillboards so tickSingleBlockBillboards removes it. It returns field_5814 when
    // nothing is selected or the cell is blocked.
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

        val blockPos = placeAt ?: class_2338.method_49638(
            user.method_33571().method_1019(user.method_5720().method_1021(SINGLE_BLOCK_RANGE))
        )

        val currentState = world.method_8320(blockPos)
        if (!currentState.method_45474()) {
            user.method_7353(class_2561.method_43470("§7[§aPlacement§7] §cPosition blocked!"), true)
            return class_1269.field_5814
        }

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

        // Key to name: "block.minecraft.stone" becomes "stone", and a key such as
        // "block.example.thing" becomes "example.thing".
        val itemName = selectedBlock.method_7711().method_9539()
            .removePrefix("block.minecraft.")
            .removePrefix("block.")
        val command =
            "§bsetblock §6${blockPos.method_10263()} ${blockPos.method_10264()} ${blockPos.method_10260()} §e$itemName"

        val billboardPos = blockPos.method_46558().method_1031(0.0, 1.0, 0.0)
        val billboardId = billboardSystem.createBillboard(
            world,
            billboardPos,
            command
        )

        // The expiry is the current world tick plus the configured billboard duration.
        singleBlockBillboards[billboardId] = world.method_8510() + CommandBlockConfig.billboardDurationTicks()
        user.method_7353(
            class_2561.method_43470("§7[§aPlacement§7] §bPlaced ${selectedBlock.method_7848().string}!"),
            true
        )

        return class_1269.field_5812
    }

    // Right-click on a living entity, server side. Ability 2 toggles electrification: an
    // electrified target is un-electrified, otherwise it is marked, tagged "avm_cb_electrified",
    // frozen if it isn't a player, and given a timed billboard. Ability 6 records the target
    // through SelectTargetPlayerC2SPacket. Everything else passes; this path doesn't consult
    // disabledModeForUse.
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

        val abilityComponent = staffStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        )
        val ability = abilityComponent.selectedAbility
        if (isAbilityDisabled(ability)) return class_1269.field_5811

        // ── Electrify ─────────────────────────────────────────────────────────
        if (ability == 2) {
            val serverWorld = world as class_3218
            // removeElectrifiedEntity with the world restores gravity and AI and removes the tag.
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
                    // Non-player targets lose gravity; mobs also lose their AI until
                    // removeElectrifiedEntity restores it.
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
                // Billboard time in ticks is billboardSeconds × 20 with a floor of 20: 3.5 seconds
                // gives 70 ticks and 0.5 seconds gives 20.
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
            // Stored through the packet class's static setter, keyed by this player.
            SelectTargetPlayerC2SPacket.setSelectedTarget(playerUUID, targetUUID)
            user.method_7353(class_2561.method_43470("§7[§6Commands§7] §bSelected: §f${target.method_5477().string}"), true)
            return class_1269.field_5812
        }

        return class_1269.field_5811
    }

    /** Shows the electrified-entity visuals (beam and billboard) for [target]. */
    fun applyEntityElectrifyVisuals(player: class_3222, target: class_1309) {
        // Called from electrifyEntityFromPacket through the instance; it draws the beam and timed
        // billboard and changes no state.
        val world = player.method_51469()
        val center = target.method_19538().method_1031(0.0, target.method_17682() / 2.0, 0.0)
        val staffTip = getStaffTipPosition(player)
        spawnElectricBeam(world, staffTip, center)

        val duration = (CommandBlockConfig.billboardSeconds * 20).toLong().coerceAtLeast(20L)
        billboardSystem.createTimedBillboard(world, target, electrifyText("data merge entity ${target.method_5477().string} {Electrified:1b}"), duration)
    }

    // Left-clicking an entity with the staff returns EventResult.pass(), so the handler adds
    // nothing to attacks.
    override fun attackEntity(
        staffStack: class_1799,
        world: class_1937,
        attacker: class_1309,
        target: class_1297,
        hand: class_1268
    ): EventResult {
        return EventResult.pass()
    }

    // The beam runs from the staff tip along the look direction for beamRange (50) and is cut
    // short at the first block hit. Candidates are living entities other than the user inside the
    // beam's box grown by 1.5; each centre is projected onto the beam, and the one with the
    // smallest projection within 2 blocks of the line wins, so an entity 10 along and 1.5 off the
    // beam beats one 20 along and 0.1 off.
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
        val direction = actualEndPos.method_1020(staffPos).method_1029()
        val distance = staffPos.method_1022(actualEndPos)

        val box = class_238(staffPos, actualEndPos).method_1014(1.5)
        val entities = world.method_8390(class_1309::class.java, box) { entity ->
            entity != user && entity.method_5805()
        }

        // Pick the nearest entity along the beam that is close enough to it
        var closestEntity: class_1309? = null
        var closestDistance = Double.MAX_VALUE
        for (entity in entities) {
            val entityPos = entity.method_19538().method_1031(0.0, entity.method_17682() / 2.0, 0.0)
            val toEntity = entityPos.method_1020(staffPos)
            val projection = toEntity.method_1026(direction)

            // Accepts projections from 0 to the beam's length, which rules out entities behind the
            // tip and beyond the block hit.
            if (!(projection < 0.0) && !(projection > distance)) {
                val closestPoint = staffPos.method_1019(direction.method_1021(projection))
                val distanceToBeam = entityPos.method_1022(closestPoint)

                if (distanceToBeam < 2.0 && projection < closestDistance) {
                    closestDistance = projection
                    closestEntity = entity
                }
            }
        }
        return closestEntity
    }

    // Looks up by UUID in this world only and returns only class_1309 entities; anything else,
    // including an entity in another world, gives null, which callers treat as gone.
    private fun findEntityByUUID(world: class_3218, uuid: UUID): class_1309? {
        return world.method_14190(uuid) as? class_1309
    }

    // Velocity is zeroed before method_5859 moves the entity, so it keeps no momentum while bound.
    private fun stickEntityToTip(entity: class_1309, targetPos: class_243) {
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
            // The box comes from the entity's current pose dimensions placed at p.
            val dims = entity.method_18377(entity.method_18376())
            val box = dims.method_30757(p)
            return world.method_8587(entity, box)
        }

        if (fits(desired)) return desired

        val toPlayer = player.method_33571().method_1020(desired)
        val dist = toPlayer.method_1033()
        // When the target sits within 0.0001 of the eyes there is no direction to walk, so the
        // entity stays where it is.
        if (dist < 1.0e-4) return entity.method_19538()

        val dir = toPlayer.method_1021(1.0 / dist)

        // Steps of 0.2 toward the eyes: a target 3 blocks from the eyes tries about 15 points, and
        // if none fits the entity stays at its current position.
        var d = 0.2
        while (d <= dist) {
            val p = desired.method_1019(dir.method_1021(d))
            if (fits(p)) {
                return p
            }
            d += 0.2
        }

        return entity.method_19538()
    }

    // Velocity-based pull: beyond 0.5 blocks the velocity points at the target with magnitude 0.3
    // times the gap, while within 0.5 it is zeroed.
    private fun moveEntityToPosition(entity: class_1309, targetPos: class_243) {
        val currentPos = entity.method_19538()
        val distance = currentPos.method_1022(targetPos)

        // Pull toward the target, stronger the farther away it is
        if (distance > 0.5) {
            val direction = targetPos.method_1020(currentPos).method_1029()
            val moveStrength = 0.3  // Aggressive pull speed

            // Speed grows with the gap: 4 blocks away gives 1.2 toward the target and 0.6 away
            // gives 0.18, so the entity slows as it closes in.
            val velocity = direction.method_1021(distance * moveStrength)
            entity.method_18799(velocity)
            entity.field_6037 = true
        } else {
            // Snap to stop when very near
            entity.method_18799(class_243.field_1353)
            entity.field_6037 = true
        }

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
        // Bound grabs can't be launched; only HOLD grabs.
        if (uuid in toggleBound) return

        val entityUUID = heldEntities[uuid] ?: return
        val entity = findEntityByUUID(world, entityUUID) ?: return
        val speed = CommandBlockConfig.beamLaunchPower

        heldEntities.remove(uuid)
        heldEntitySwing.remove(uuid)
        lastHeldEntityPos.remove(uuid)
        // Blocks a new grab for 12 ticks: a launch at tick 1000 allows grabs again from tick 1012.
        beamGrabCooldown[uuid] = world.method_8510() + 12
        billboardHandler.releaseGrab(entity)
        broadcastBeamState(world, uuid, -1)

        player.method_6075()

        entity.method_18799(player.method_5720().method_1021(speed))
        entity.field_6037 = true
        entity.field_6017 = 0.0f

        // Landing damage uses a speed of at least 1.2, so even a weak launch deals 3 damage on
        // landing.
        thrownEntities[entityUUID] = speed.coerceAtLeast(1.2) to world.method_8510()
        world.method_8396(null, player.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 1.0f, 1.3f)
    }

    // Common release: drops the grab, broadcasts -1 so viewers stop drawing the beam, clears swing
    // tracking and ends the billboard grab. With throwIt the swing becomes the velocity after its
    // forward part along the look is removed and its length capped at 8; without it the entity is
    // stopped. Returns early when the player holds nothing.
    private fun releaseEntity(playerUUID: UUID, world: class_3218, throwIt: Boolean = false) {
        val entityUUID = heldEntities.remove(playerUUID) ?: return
        broadcastBeamState(world, playerUUID, -1)
        val swing = heldEntitySwing.remove(playerUUID)
        lastHeldEntityPos.remove(playerUUID)
        // If the entity isn't in this world the grab is still dropped, but nothing moves.
        val entity = findEntityByUUID(world, entityUUID) ?: return
        billboardHandler.releaseGrab(entity)
        // Only a throw whose final speed exceeds 0.1 is tracked for landing, so a gentle release
        // does no landing damage.
        if (throwIt) {
            // Cap the throw speed.
            val maxThrow = 8.0
            var velocity = swing ?: class_243.field_1353
            // Drop the part of the swing that points along the player's look direction.
            val player = world.method_18470(playerUUID)
            if (player != null) {
                val look = player.method_5720()
                val fwd = velocity.method_1026(look)
                // Only a forward part is removed: swing (0.6, 0, 0.8) with look (0, 0, 1) has
                // forward part 0.8 and leaves (0.6, 0, 0), while a swing pointing backward is kept
                // whole.
                if (fwd > 0.0) velocity = velocity.method_1020(look.method_1021(fwd))
            }
            val len = velocity.method_1033()
            // A swing of length 10 is scaled by 8 / 10 down to length 8.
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
            // The radius is scale / 2 truncated: 2.0 gives 1, a 3x3x3 cube of 27 cells, and 1.5
            // never reaches this branch's cube beyond one cell since it gives 0. Only replaceable
            // cells are filled.
            val radius = (scale / 2.0).toInt()
            for (x in -radius..radius) {
                for (y in -radius..radius) {
                    for (z in -radius..radius) {
                        val scaledPos = pos.method_10069(x, y, z)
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

    // Mirror of placeScaledBlock over the same cube, removing only cells that still hold
    // blockType, so anything else built into the cube stays.
    private fun removeScaledBlock(world: class_3218, pos: class_2338, scale: Double, blockType: class_2248) {
        if (scale > 1.0) {
            val radius = (scale / 2.0).toInt()
            for (x in -radius..radius) {
                for (y in -radius..radius) {
                    for (z in -radius..radius) {
                        val scaledPos = pos.method_10069(x, y, z)
                        val blockState = world.method_8320(scaledPos)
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

    // Particles at evenly spaced points from start to end, both ends included: 5 per block with at
    // least 5 segments, so 3 blocks give 15 segments and 16 particles.
    private fun spawnBeamParticles(world: class_3218, start: class_243, end: class_243) {
        val distance = start.method_1022(end)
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

    // Advanced-control steering on each held tick: the entity is moved straight to 3 blocks along
    // the look from the eyes with zero velocity, traced with a beam, given type-based particles
    // and, every 5 ticks, a new summon billboard. When the entity is gone or dead, its billboard
    // and entry are removed and later ticks do nothing.
    private fun handleControlledEntityTick(world: class_3218, user: class_3222) {
        val data = controlledEntities[user.method_5667()] ?: return
        val entity = world.method_14190(data.entityUUID)

        if (entity == null || !entity.method_5805()) {
            billboardSystem.removeBillboard(data.billboardId)
            controlledEntities.remove(user.method_5667())
            return
        }

        val lookVec = user.method_5720()
        val offsetDistance = 3.0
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
            billboardSystem.removeBillboard(data.billboardId)
            val entityId = class_7923.field_41177.method_10221(entity.method_5864()).method_12832()
            val noGravityNbt = "§7{§eNoGravity§7:§a1b§7,§eTags§7:[§acontrolled§7]}"
            val fuseNbt = "§7{§eFuse§7:§a100§7,§eTags§7:[§acontrolled§7]}"

            // class_1541 entities show a Fuse tag in the label; every other entity shows
            // NoGravity.
            val nbt = if (entity is class_1541) fuseNbt else noGravityNbt
            val commandText = "§bsummon §e$entityId §6^^^2 $nbt"
            val labelPos = entity.method_19538().method_1031(0.0, 1.0, 0.0)
            data.billboardId = billboardSystem.createBillboard(world, labelPos, commandText)
        }

        // Particle by matchedType; entities outside the four types, such as custom ones, use
        // field_11215.
        val particleType = when (matched) {
            ProjectileType.ARROW -> class_2398.field_11205
            ProjectileType.FIREBALL -> class_2398.field_11240
            ProjectileType.TNT -> class_2398.field_11251
            ProjectileType.FOOD -> class_2398.field_11246
            null -> class_2398.field_11215
        }
        world.method_14199(
            particleType,
            entity.method_23317(), entity.method_23318(), entity.method_23321(),
            3, 0.1, 0.1, 0.1, 0.02
        )
    }

    // Like spawnBeamParticles but leaves out the end point (i in 0 until count), adds a jittered
    // extra particle on every fourth step and finishes with a 5-particle burst at the end.
    private fun spawnElectricBeam(world: class_3218, start: class_243, end: class_243) {
        val distance = start.method_1022(end)
        val direction = end.method_1020(start).method_1029()
        // Under 0.2 blocks the count is 0, so only the end burst appears.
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

    // Record shared by attack trackers, Floor Maker and defense walls: placed blocks in order
    // (index 0 is the head for attack trackers), block type, a name for labels, scale for the cube
    // size, a length cap, the current billboard id, replaced whenever the billboard is rebuilt,
    // and the mode. floorHeight is 128 for defense walls and 0 otherwise.
    data class BlockTrackerData(
        val blocks: MutableList<class_2338>,
        val blockType: class_2248,
        val blockName: String,
        val blockScale: Double,
        val maxLength: Int,
        var billboardId: UUID,
        var mode: BlockTrackerMode,
        var floorHeight: Int = 0
    )

    // Inventory tick, server only: when called with selected false while the player has a block
    // tracker or defense wall, both are torn down.
    override fun tick(staffStack: class_1799, world: class_1937, holder: class_1297, slot: Int, selected: Boolean) {
        if (world.field_9236) return
        val user = holder as? class_3222 ?: return

        // Deactivate the block tracker and defense wall once the staff is no longer selected.
        if (!selected && (activeBlockTrackers.containsKey(user.method_5667()) || defenseWallTrackers.containsKey(user.method_5667()))) {
            deactivateBlockTracker(user, world as class_3218)
        }
    }

    // Full teardown regardless of released state: the defense wall's blocks, footprint, push and
    // released flag go, then the block tracker's blocks are removed whatever its mode, including
    // FLOOR_MAKER, with a sound and message.
    private fun deactivateBlockTracker(player: class_3222, world: class_3218) {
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

            world.method_8396(null, player.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 0.8f, 0.8f)
            player.method_7353(class_2561.method_43470("§7[§eBlock Tracker§7] §cDeactivated"), true)
        }
        trackedProjectiles.clear()
    }

    data class RelativePosition(val forward: Double, val left: Double, val up: Double)

    // Process-wide state shared by every handler instance and world: maps keyed by player UUID for
    // modes, selections, billboards and trackers, plus the per-world tick entry points, most of
    // which skip players not present in the world they're given.
    companion object {
        // === BEAM MODES ===
        private val beamModes = mutableMapOf<UUID, BeamMode>()

        // Selected projectile type per player
        private val selectedProjectileTypes = mutableMapOf<UUID, ProjectileType>()

        // === CONTROL ABILITY ===
        private val controlModeActive = mutableSetOf<UUID>()
        /**
         * Raw index that ControlSelection.fromIndex wraps, so any integer works, e.g. -1 selects
         * FOOD.
         */
        private val controlSelectionIndex = mutableMapOf<UUID, Int>()
        /**
         * Last pool-type bitmask sent to the client; a packet goes out only when the mask changes,
         * and deactivation resets the client to 0 if anything had been sent.
         */
        private val lastControlPoolMask = mutableMapOf<UUID, Int>()
        /**
         * Player to the UUID of the entity loaded at the staff tip for the next shot.
         */
        private val loadedControlled = mutableMapOf<UUID, UUID>()
        private val controlBillboards = mutableMapOf<UUID, UUID>()
        /**
         * Last motion command shown on the control billboard, written after each shot.
         */
        private val controlCmdText = mutableMapOf<UUID, String>()
        /**
         * Half-size of the box around the player in which tagged entities count as that player's
         * pool for counting, hovering and shooting; capturing new projectiles uses a smaller box
         * of 14.
         */
        private const val CONTROL_POOL_RADIUS = 26.0

        /**
         * Billboard id to the world tick at which it expires.
         */
        private val singleBlockBillboards = mutableMapOf<UUID, Long>()

        // === SHIELD ABILITY ===
        private val activeShields = mutableSetOf<UUID>()
        /**
         * Wall-clock milliseconds until which a broken shield can't be re-activated.
         */
        private val shieldBrokenUntil = mutableMapOf<UUID, Long>()
        private const val SHIELD_BREAK_COOLDOWN_MS = 10000L

        // === BLOCK SELECTION ===
        private val selectedBlocks = mutableMapOf<UUID, class_1747>()
        /**
         * Favourites per player; toggleFavoriteBlock creates the set on first use.
         */
        private val favoriteBlocks = mutableMapOf<UUID, MutableSet<class_1747>>()

        // === GENERIC BILLBOARD SYSTEM ===
        // Billboard grab visuals for beam grabs.
        private val billboardHandler = ImmersiveBeamGrabHandler()
        /**
         * One electrify billboard per player, moved and relabelled rather than recreated.
         */
        private val electrifyBillboards = mutableMapOf<UUID, UUID>()
        /**
         * One attribute billboard per player with an active dome.
         */
        private val shieldBillboards = mutableMapOf<UUID, UUID>()
        /**
         * Words colorizeBillboard paints with the same code as the command name, compared in lower
         * case.
         */
        private val BILLBOARD_LITERALS = setOf(
            "tp", "fill", "give", "clear", "kill", "effect", "attribute", "damage",
            "summon", "place", "template", "data", "merge", "modify", "entity",
            "block", "set", "base", "add", "value", "levels", "points",
        )
        /**
         * Styles cycled in order over the non-literal tokens of a billboard.
         */
        private val BILLBOARD_STYLES = arrayOf("§b", "§e", "§a", "§d", "§6")

        /**
         * Last reported staff tip per player with its world tick; getKnownStaffTip expires it.
         */
        private val knownStaffTips = mutableMapOf<UUID, KnownTip>()
        /**
         * Light block position and level per player.
         */
        private val staffLights = mutableMapOf<UUID, StaffLight>()
        private val placementModes = mutableMapOf<UUID, PlacementMode>()
        /**
         * Per-player depth, 5 by default and kept within 1..10.
         */
        private val pushPullDepth = mutableMapOf<UUID, Int>()
        private const val SINGLE_BLOCK_RANGE = 5.0
        /**
         * Current forward push of the defense wall beyond DEFENSE_WALL_DISTANCE.
         */
        private val defenseWallPush = mutableMapOf<UUID, Double>()
        /**
         * Push the wall is sliding toward; removed once the push reaches it.
         */
        private val defenseWallPushTarget = mutableMapOf<UUID, Double>()
        private const val DEFENSE_WALL_PUSH_SPEED = 0.6
        /**
         * Per player, the last three undoable commands with the newest at the end, each a
         * description and the action that reverses it.
         */
        private val undoStacks = mutableMapOf<UUID, ArrayDeque<Pair<String, () -> Unit>>>()
        /**
         * Times in milliseconds of recent undos, for the rolling limit in undoLastCommand.
         */
        private val undoTimes = mutableMapOf<UUID, ArrayDeque<Long>>()
        private const val UNDO_BURST = 3
        private const val UNDO_COOLDOWN_MS = 5000L
        private const val DEFENSE_WALL_WIDTH = 3
        private const val DEFENSE_WALL_HEIGHT = 3
        private const val DEFENSE_WALL_DISTANCE = 2.0
        private const val SHAPER_WALL_WIDTH = 5
        private const val SHAPER_WALL_HEIGHT = 5
        private const val SHAPER_GROW_INTERVAL = 4L
        private const val ELECTRIFY_REACH = 6.0
        private const val SHAPER_STAIRS_WIDTH = 3
        private const val SHAPER_STAIRS_MAX = 8
        private const val SHAPER_PLATFORM_WIDTH = 5
        private const val SHAPER_PLATFORM_REACH = 3
        private const val SHAPER_STAIRS_SCROLL_MAX = 32
        /**
         * Added to both reach attributes while the beam ability is selected in the main hand.
         */
        private const val BEAM_REACH_BONUS = 50.0
        /**
         * Largest fill in blocks: 32 × 32 × 32 = 32768 passes, while 33 × 32 × 32 is refused.
         */
        private const val MAX_FILL_VOLUME = 32768
        private val advancedControlEnabled = mutableMapOf<UUID, Boolean>()
        /**
         * World tick of the player's last plain launch, for the 5- or 10-tick cooldown.
         */
        private val lastProjectileLaunch = mutableMapOf<UUID, Long>()
        /**
         * Dome record per player; created on first read by getDomeRadius, adjustDomeRadius or
         * toggleShieldDome.
         */
        private val shieldDomes = mutableMapOf<UUID, ShieldDomeData>()
        private const val MIN_DOME_RADIUS = 1.5
        private const val MAX_DOME_RADIUS = 4.0
        private val shieldVisualColor = mutableMapOf<UUID, Int>()
        private val shieldVisualWobble = mutableMapOf<UUID, Double>()
        private const val minBeamDistance = 2.0
        private const val maxBeamDistance = 15.0
        private const val MIN_SCALE = 1
        private const val MAX_SCALE = 10
        private const val DEFAULT_SCALE = 1
        private const val ELECTRIFIED_DURATION_TICKS = 600L
        /**
         * Range of the throw multiplier that scales projectile speeds.
         */
        const val MIN_PROJECTILE_THROW = 0.3
        const val MAX_PROJECTILE_THROW = 2.5

        // Player UUID -> distance at which the grabbed entity is held
        private val beamDistances: MutableMap<UUID, Double> = LinkedHashMap()

        /**
         * Single billboard system shared by every feature and world.
         */
        private val billboardSystem: GenericBillboardSystem = GenericBillboardSystem()

        // Track active Block Tracker per player
        private val activeBlockTrackers: MutableMap<UUID, BlockTrackerData> = mutableMapOf()

        // Shaper — active build session per player
        private val shaperBuilds = mutableMapOf<UUID, ShaperBuild>()

        // Per-player last-known beam distance and height.
        private val lastBeamDistances = mutableMapOf<UUID, Float>()
        private val lastBeamHeights = mutableMapOf<UUID, Float>()
        // Per-player last player position and movement speed.
        private val lastBeamPlayerPos = mutableMapOf<UUID, class_243>()
        private val lastBeamMoveSpeed = mutableMapOf<UUID, Float>()

        /**
         * One steerable entity per player from handleControlledEntityStart, removed when the use
         * stops or the entity dies.
         */
        private val controlledEntities = mutableMapOf<UUID, ControlledEntityData>()

        /**
         * Set by the handler's init block.
         */
        private var instance: CommandBlockHandler? = null

        /**
         * A missing entry is stored as HOLD, so reading the mode also records it.
         */
        fun getBeamMode(playerUuid: UUID): BeamMode {
            return beamModes.getOrPut(playerUuid) { BeamMode.HOLD }
        }

        fun cycleBeamMode(playerUuid: UUID): BeamMode {
            val next = if (getBeamMode(playerUuid) == BeamMode.HOLD) BeamMode.BOUND else BeamMode.HOLD
            beamModes[playerUuid] = next
            return next
        }

        /**
         * Bound grabs and thrown-entity landings move only when this runs each tick for a world.
         */
        fun tickToggleBeams(world: class_3218) {
            instance?.tickToggleBeamsInternal(world)
        }

        fun setSelectedProjectileType(playerUuid: UUID, type: ProjectileType) {
            selectedProjectileTypes[playerUuid] = type
        }

        /**
         * Reads selectedProjectileTypes, which is a separate map from projectileTypes used by
         * getProjectileType.
         */
        fun getSelectedProjectileType(playerUuid: UUID): ProjectileType {
            return selectedProjectileTypes[playerUuid] ?: ProjectileType.ARROW
        }

        fun isControlModeActive(playerUuid: UUID): Boolean {
            return controlModeActive.contains(playerUuid)
        }

        /**
         * Switching off needs a server world to release the pool; with any other world the call
         * changes nothing.
         */
        fun setControlModeActive(player: class_3222, active: Boolean) {
            if (active) {
                controlModeActive.add(player.method_5667())
            } else {
                (player.method_37908() as? class_3218)?.let { deactivateControlMode(player, it) }
            }
        }

        /**
         * Clears the loaded entity, command text and billboard, resets the client's pool mask,
         * then untags the pool unless another player in this world is still controlling.
         */
        private fun deactivateControlMode(player: class_3222, world: class_3218) {
            controlModeActive.remove(player.method_5667())
            loadedControlled.remove(player.method_5667())
            controlCmdText.remove(player.method_5667())
            controlBillboards.remove(player.method_5667())?.let { billboardSystem.removeBillboard(it) }
            // Reset the client's pool-type display only if a mask had been sent before
            if (lastControlPoolMask.remove(player.method_5667()) != null) {
                ControlPoolTypesS2CPacket(0).sendTo(player)
            }
            releaseControlledPool(world, player)
        }

        fun getControlSelectionIndex(playerUuid: UUID): Int {
            return controlSelectionIndex[playerUuid] ?: 0
        }

        fun setControlSelectionIndex(playerUuid: UUID, index: Int) {
            controlSelectionIndex[playerUuid] = index
        }

        /**
         * Refused when ability 1 or the "beam.bound" mode is disabled; the internal method also
         * needs a constructed handler.
         */
        fun toggleBoundBeam(player: class_3222) {
            if (isAbilityDisabled(1) || StaffTree.isDisabled("beam.bound")) return
            instance?.toggleBoundBeamInternal(player)
        }

        fun launchHeldEntityForward(player: class_3222) {
            instance?.launchHeldEntityInternal(player)
        }

        internal fun isBeamHeld(entityUuid: UUID): Boolean {
            return instance?.heldEntities?.containsValue(entityUuid) == true
        }

        internal fun hasActiveController(world: class_3218): Boolean {
            // A controller (control mode, or advanced control steering one entity) counts only if
            // that player is present in this world; players active in another world are ignored.
            return (controlModeActive + advancedControlEnabled.filterValues { it }.keys).any { world.method_18470(it) != null }
        }

        /**
         * Main hand first, then off hand; null when neither holds a staff with field_8866.
         */
        fun heldCommandStaff(player: class_3222): class_1799? {
            return if (class_1802.field_8866 == StaffUtil.getItemInStaff(player.method_6047()))
                player.method_6047()
            else if (class_1802.field_8866 == StaffUtil.getItemInStaff(player.method_6079()))
                player.method_6079()
            else null
        }

        /**
         * The ability of that stack, 1 when its component is missing, and null without a staff.
         */
        fun heldStaffAbility(player: class_3222): Int? {
            return heldCommandStaff(player)?.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1))?.selectedAbility
        }

        /**
         * Teardown shared by death, join, disconnect and world change. It switches the shield off,
         * ends control mode, releases any beam grab, removes the staff light and removes a
         * released defense wall's blocks; block trackers, shaper sessions and an unreleased wall
         * are not touched here. Settings such as modes and selections are kept, since forgetPlayer
         * drops those.
         */
        @JvmOverloads
        fun clearStaffStateForPlayer(player: class_3222, world: class_3218 = player.method_51469()) {
            val uuid = player.method_5667()
            // Both shield records are cleared, the dome's flag and activeShields, so the next
            // ability-5 use activates the dome afresh with full durability.
            shieldDomes[uuid]?.active = false
            setShieldActive(uuid, false)
            shieldBillboards.remove(uuid)?.let { billboardSystem.removeBillboard(it) }
            if (controlModeActive.contains(uuid)) {
                deactivateControlMode(player, world)
            }

            instance?.releaseBeamGrab(player, world)
            removeStaffLight(world, uuid)

            // A released defense wall is torn down: its blocks are removed and its tracking state dropped.
            if (uuid in defenseWallReleased) {
                defenseWallTrackers.remove(uuid)?.let { tracker ->
                    for (pos in tracker.blocks) {
                        if (world.method_8320(pos).method_26204() == tracker.blockType) {
                            world.method_8650(pos, false)
                        }
                    }
                    billboardSystem.removeBillboard(tracker.billboardId)
                }
                defenseWallReleased.remove(uuid)
                defenseWallPushTarget.remove(uuid)
                defenseWallPush.remove(uuid)
                defenseWallFootprints.remove(uuid)
            }
        }

        /**
         * Drops the player's settings, selections and tracking at disconnect, and removes the
         * electrify and fill-preview billboards from the billboard system as well.
         */
        fun forgetPlayer(uuid: UUID) {
            beamModes.remove(uuid)
            beamDistances.remove(uuid)
            lastBeamDistances.remove(uuid)
            lastBeamHeights.remove(uuid)
            lastBeamPlayerPos.remove(uuid)
            lastBeamMoveSpeed.remove(uuid)
            selectedProjectileTypes.remove(uuid)
            projectileTypes.remove(uuid)
            projectileThrow.remove(uuid)
            lastProjectileLaunch.remove(uuid)
            controlSelectionIndex.remove(uuid)
            lastControlPoolMask.remove(uuid)
            advancedControlEnabled.remove(uuid)
            controlCmdText.remove(uuid)
            selectedBlocks.remove(uuid)
            favoriteBlocks.remove(uuid)
            placementModes.remove(uuid)
            placementBlocks.remove(uuid)
            placementScalesX.remove(uuid)
            placementScalesY.remove(uuid)
            placementScalesZ.remove(uuid)
            placementRotations.remove(uuid)
            pushPullDepth.remove(uuid)
            blockTrackerModes.remove(uuid)
            shaperBuilds.remove(uuid)
            shaperShapes.remove(uuid)
            shaperStairSteps.remove(uuid)
            fillRemoveMode.remove(uuid)

            defenseWallFootprints.remove(uuid)
            defenseWallPush.remove(uuid)
            defenseWallPushTarget.remove(uuid)
            defenseWallReleased.remove(uuid)
            ridingStaff.remove(uuid)
            electrifyBillboards.remove(uuid)?.let { billboardSystem.removeBillboard(it) }
            fillPreviewBillboards.remove(uuid)?.let { billboardSystem.removeBillboard(it) }
            fillPos1.remove(uuid)
            undoStacks.remove(uuid)
        }

        /**
         * Per-world control-mode tick. For each controlling player in this world it captures loose
         * projectiles within 14 blocks until the pool (tagged entities within 26) reaches
         * maxControlledProjectiles, refreshes the control billboard, flies the loaded entity to
         * the staff tip, parks every other pooled entity at a fixed slot around the player, and
         * sends the client a bitmask of the selection types present when it changes. An exception
         * for one player is printed and the loop continues.
         */
        fun tickControlledProjectiles(world: class_3218) {
            if (controlModeActive.isEmpty()) return
            for (playerUuid in controlModeActive.toList()) {
                try {
                    val player = world.method_18470(playerUuid) as? class_3222 ?: continue
                    val searchBox = class_238(player.method_19538(), player.method_19538()).method_1014(CONTROL_POOL_RADIUS)
                    val maxPool = CommandBlockConfig.maxControlledProjectiles.toInt()
                    // Counts every tagged entity in range, including ones another controlling
                    // player captured.
                    var controlledCount = world.method_8333(player, searchBox) {
                        it.method_5752().contains("controlled")
                    }.size
                    if (controlledCount < maxPool) {
                        val catchBox = class_238(player.method_19538(), player.method_19538()).method_1014(14.0)
                        val free = world.method_8390(class_1676::class.java, catchBox) {
                            // Removed and grounded projectiles are skipped, as are class_1684
                            // instances and anything already tagged (controlled or released), so
                            // each projectile is captured at most once.
                            !it.method_31481() && !it.method_24828() && it !is class_1684 &&
                                    !it.method_5752().contains("controlled") && !it.method_5752().contains("cb_released")
                        }
                        // Capture stops as soon as the pool reaches its cap, e.g. a cap of 8 with
                        // 6 already held takes at most 2 more.
                        for (proj in free) {
                            if (controlledCount >= maxPool) break
                            proj.method_5780("controlled")
                            proj.method_5875(true)
                            proj.method_18799(class_243.field_1353)
                            proj.field_6037 = true
                            proj.method_7432(player)
                            if (proj is class_1665) {
                                proj.method_7438(0.0)
                                proj.field_7572 = class_1665.class_1666.field_7592
                            }
                            controlledCount++
                        }
                    }
                    updateControlBillboard(world, player)
                    val loadedId = loadedControlled[playerUuid]
                    val loadedEntity = if (loadedId != null) world.method_14190(loadedId) else null
                    // A loaded id whose entity is gone or dead is dropped, so the next load picks
                    // a new one.
                    if (loadedId != null && (loadedEntity == null || !loadedEntity.method_5805())) {
                        loadedControlled.remove(playerUuid)
                    }
                    if (loadedEntity != null && loadedEntity.method_5805()) {
                        flyToStaffTip(loadedEntity, player)
                    }
                    // The pool hovers behind the player, spread sideways and vertically per entity
                    val look = player.method_5720()
                    // Backward horizontal vector from the look; looking straight up or down leaves
                    // no horizontal part, so (0, 0, 1) is used instead.
                    var hx = -look.field_1352
                    var hz = -look.field_1350
                    val hlen = sqrt(hx * hx + hz * hz)
                    if (hlen < 0.0001) {
                        hx = 0.0; hz = 1.0
                    } else {
                        hx /= hlen; hz /= hlen
                    }
                    val hForward = class_243(hx, 0.0, hz)
                    // Horizontal perpendicular of the backward vector, used for the sideways
                    // spread.
                    val hRight = class_243(hz, 0.0, -hx)
                    // Hover centre at 0.6 of the player's height.
                    val hoverCenter = player.method_19538().method_1031(0.0, player.method_17682() * 0.6, 0.0)
                    val pool = world.method_8333(player, class_238(player.method_19538(), player.method_19538()).method_1014(CONTROL_POOL_RADIUS)) {
                        it.method_5752().contains("controlled") && it.method_5667() != loadedId
                    }
                    for (e in pool) {
                        // hashUnit on the entity's network id gives each entity a stable slot: a
                        // sideways weight within ±1.2, a vertical one within ±0.9 and a distance
                        // of 2.5..4.5 from the hover centre, so the same entity returns to the
                        // same spot every tick.
                        val side = hashUnit(e.method_5628()) * 1.2
                        val up = hashUnit(e.method_5628() * 7 + 3) * 0.9
                        val depth = hashUnit(e.method_5628() * 13 + 11)
                        var dir = hForward.method_1021(1.0).method_1019(hRight.method_1021(side)).method_1031(0.0, up, 0.0)
                        val dl = sqrt(dir.field_1352 * dir.field_1352 + dir.field_1351 * dir.field_1351 + dir.field_1350 * dir.field_1350)
                        // dir has to be unit length before it is scaled, so that dist is the true
                        // distance from hoverCenter. The forward component is always 1, so dl is never
                        // zero.
                        dir = class_243(dir.field_1352 / dl, dir.field_1351 / dl, dir.field_1350 / dl)
                        val dist = 2.5 + kotlin.math.abs(depth) * 2.0
                        val target = hoverCenter.method_1019(dir.method_1021(dist))
                        // The entity faces back toward the hover centre; yaw and pitch come from
                        // that vector.
                        val face = dir.method_1021(-1.0)
                        val yaw = Math.toDegrees(atan2(face.field_1352, face.field_1350)).toFloat()
                        val pitch = Math.toDegrees(atan2(face.field_1351, sqrt(face.field_1352 * face.field_1352 + face.field_1350 * face.field_1350))).toFloat()
                        e.method_5875(true)
                        e.method_18799(class_243.field_1353)
                        e.field_6037 = true
                        e.field_6017 = 0f
                        var pos = target
                        val v = target.method_1020(e.method_19538())
                        val vl = v.method_1033()
                        // Moves at most controlCollectSpeed blocks per tick: with 0.5 and a slot 3
                        // blocks away it arrives after 6 ticks, then holds there by teleport.
                        if (vl > CommandBlockConfig.controlCollectSpeed && vl > 0.0001) {
                            val scaledV = v.method_1021(CommandBlockConfig.controlCollectSpeed / vl)
                            pos = e.method_19538().method_1019(scaledV)
                        }
                        e.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, pitch)
                    }
                    // Unlike the hover pool, this includes the loaded entity.
                    val all = world.method_8333(player, searchBox) {
                        it.method_5752().contains("controlled")
                    }
                    var mask = 0
                    val sels = ControlSelection.entries
                    // Bit i is set for each non-RANDOM selection with a matching entity: arrows
                    // and TNT give bits 1 and 3, mask 2 + 8 = 10.
                    for (i in sels.indices) {
                        val s = sels[i]
                        if (s == ControlSelection.RANDOM) continue
                        val has = all.any { matchesSelection(it, s) }
                        if (has) mask = mask or (1 shl i)
                    }
                    val prev = lastControlPoolMask[playerUuid]
                    if (prev == null || prev != mask) {
                        lastControlPoolMask[playerUuid] = mask
                        ControlPoolTypesS2CPacket(mask).sendTo(player)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Fires one pooled entity at the point the player looks at. The loaded entity is used
         * first, then a random pooled entity of the current selection, then a freshly spawned one.
         * The shot loses "controlled" and gains "cb_released", which the capture filter skips,
         * gets gravity back unless it is a class_1668, and leaves at a type-based speed; the
         * billboard text then records the velocity.
         */
        fun shootControlledProjectile(player: class_3222) {
            try {
                if (!controlModeActive.contains(player.method_5667())) return
                val world = player.method_37908() as? class_3218 ?: return
                val sel = ControlSelection.fromIndex(getControlSelectionIndex(player.method_5667()))
                val eye = player.method_33571()
                val look = player.method_5720()
                val end = eye.method_1019(look.method_1021(64.0))
                val result = world.method_17742(class_3959(
                    eye, end,
                    class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348,
                    player
                ))
                // When the ray reports field_1333 the far end, 64 blocks out, is the target;
                // otherwise the hit point is.
                val target = if (result.method_17783() == class_239.class_240.field_1333) end else result.method_17784()
                val loadedId = loadedControlled.remove(player.method_5667())
                var projectile: class_1297? = loadedId?.let { world.method_14190(it)?.takeIf { e -> e.method_5805() } }
                if (projectile == null) {
                    val pool = world.method_8333(player, class_238(player.method_19538(), player.method_19538()).method_1014(CONTROL_POOL_RADIUS)) {
                        it.method_5752().contains("controlled") && matchesSelection(it, sel)
                    }
                    projectile = pool.takeIf { it.isNotEmpty() }?.random() ?: spawnControlledProjectile(world, player, sel)
                }
                if (projectile == null) return
                // Aiming from the entity's centre makes the shot converge on the looked-at point
                // from wherever the entity hovers.
                val projPos = projectile.method_19538().method_1031(0.0, projectile.method_17682() / 2.0, 0.0)
                val toTarget = target.method_1020(projPos)
                val tLen = toTarget.method_1033()
                // A centre already on the target falls back to the look direction.
                val dir = if (tLen < 0.0001) look else toTarget.method_1021(1.0 / tLen)
                // Blocks per tick by type: arrows 3.0, TNT and fireballs 1.5, food 1.2, anything
                // else 2.5.
                val speed: Double = when (matchedType(projectile)) {
                    null -> 2.5
                    ProjectileType.ARROW -> 3.0
                    ProjectileType.TNT -> 1.5
                    ProjectileType.FOOD -> 1.2
                    ProjectileType.FIREBALL -> 1.5
                }
                val velocity = dir.method_1021(speed)
                projectile.method_5738("controlled")
                projectile.method_5780("cb_released")
                // Fireball-type entities (class_1668) stay without gravity; everything else gets
                // gravity back.
                projectile.method_5875(projectile is class_1668)
                (projectile as? class_1676)?.method_7432(player)
                projectile.method_18799(velocity)
                projectile.field_6037 = true
                if (projectile is class_1665) {
                    projectile.method_7438(2.5)
                    projectile.field_7572 = class_1665.class_1666.field_7593
                    projectile.method_7485(velocity.field_1352, velocity.field_1351, velocity.field_1350, speed.toFloat(), 0.5f)
                }
                world.method_8396(null, player.method_24515(), class_3417.field_14600, class_3419.field_15248, 0.6f, 1.4f)
                // Velocity components with two decimals, e.g. (1.5, -0.25, 2.0) shows as 1.50,
                // -0.25, 2.00.
                val vx = String.format("%.2f", velocity.field_1352)
                val vy = String.format("%.2f", velocity.field_1351)
                val vz = String.format("%.2f", velocity.field_1350)
                controlCmdText[player.method_5667()] = "§bdata merge entity §e@e[tag=controlled,sort=random,limit=1] §7{§eMotion§7:[§a$vx§7,§a$vy§7,§a$vz§7]}"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Loads one entity for the next shot, only in control mode and only when nothing is loaded
         * yet. A random pooled entity of the current selection is preferred, otherwise one is
         * spawned and tagged; tickControlledProjectiles then flies it to the tip and leaves it out
         * of the hover pool.
         */
        fun loadControlledProjectile(player: class_3222) {
            try {
                if (!controlModeActive.contains(player.method_5667())) return
                if (loadedControlled.containsKey(player.method_5667())) return
                val world = player.method_37908() as? class_3218 ?: return
                val sel = ControlSelection.fromIndex(getControlSelectionIndex(player.method_5667()))
                val pool = world.method_8333(player, class_238(player.method_19538(), player.method_19538()).method_1014(CONTROL_POOL_RADIUS)) {
                    it.method_5752().contains("controlled") && matchesSelection(it, sel)
                }
                val projectile = pool.takeIf { it.isNotEmpty() }?.random() ?: spawnControlledProjectile(world, player, sel)?.also {
                    it.method_5780("controlled")
                } ?: return
                projectile.method_5875(true)
                loadedControlled[player.method_5667()] = projectile.method_5667()
                world.method_8396(null, player.method_24515(), class_3417.field_14622.comp_349(), class_3419.field_15248, 0.6f, 1.6f)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Moves the entity toward the tip by velocity, at most 1 block per tick, and once within
         * 0.4 snaps it onto the tip with zero velocity; the entity takes the player's look yaw and
         * pitch. At 2.5 blocks the velocity has length 1.0, and at 0.7 blocks length 0.7.
         */
        private fun flyToStaffTip(entity: class_1297, player: class_3222) {
            val tip = getStaffTipPositionStatic(player)
            val look = player.method_5720()
            val horizLen = sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350)
            val yaw = Math.toDegrees(atan2(look.field_1352, look.field_1350)).toFloat()
            val pitch = Math.toDegrees(atan2(look.field_1351, horizLen)).toFloat()
            val v = tip.method_1020(entity.method_19538())
            val dist = v.method_1033()

            entity.method_5875(true)
            entity.field_6017 = 0f
            if (dist > 0.4) {
                val step = min(dist, 1.0)
                entity.method_18799(v.method_1021(step / dist))
                entity.field_6037 = true
                entity.method_36456(yaw)
                entity.method_36457(pitch)
            } else {
                entity.method_18799(class_243.field_1353)
                entity.field_6037 = true
                entity.method_5808(tip.field_1352, tip.field_1351, tip.field_1350, yaw, pitch)
            }
        }

        // Deterministic pseudo-random value in [-1, 1) derived from the seed
        private fun hashUnit(seed: Int): Double {
            val x = sin(seed * 12.9898) * 43758.5453
            return (x - kotlin.math.floor(x)) * 2.0 - 1.0
        }

        /**
         * Creative players count as unlimited; otherwise the stack counts of the three items that
         * make ARROW owned in ownedControlTypes are summed over the inventory list.
         */
        private fun countArrows(player: class_3222): Int {
            if (player.method_7337()) return Int.MAX_VALUE
            var count = 0
            for (stack in player.method_31548().field_7547) {
                when (stack.method_7909()) {
                    class_1802.field_8107, class_1802.field_8087, class_1802.field_8236 -> count += stack.method_7947()
                }
            }
            return count
        }

        /**
         * Takes one from the first matching stack in inventory order; false when there is none.
         */
        private fun consumeOneArrow(player: class_3222): Boolean {
            if (player.method_7337()) return true
            for (stack in player.method_31548().field_7547) {
                when (stack.method_7909()) {
                    class_1802.field_8107, class_1802.field_8087, class_1802.field_8236 -> {
                        stack.method_7934(1)
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Update entity-control billboard
         */
        private fun updateControlBillboard(world: class_3218, player: class_3222) {
            // With arrow consumption on, a non-creative player without arrows loses the billboard,
            // whatever else the pool holds.
            if (CommandBlockConfig.controlConsumeArrows && !player.method_7337() && countArrows(player) == 0) {
                val billboardId = controlBillboards.remove(player.method_5667())
                if (billboardId != null) billboardSystem.removeBillboard(billboardId)
                return
            }
            val command = controlCmdText[player.method_5667()] ?: "§bdata merge entity §e@e[tag=controlled,sort=random,limit=1] §7{§eMotion§7:[§a~§7,§a~§7,§a~§7]}"

            val existingId = controlBillboards[player.method_5667()]

            if (existingId == null) {
                val newId = billboardSystem.createBillboard(
                    world = world,
                    targetEntity = player,
                    commandText = command,
                    offset = class_243(0.0, 2.7, 0.0)
                )
                controlBillboards[player.method_5667()] = newId
            } else {
                billboardSystem.updateBillboardText(existingId, world, command)
            }
        }

        /**
         * RANDOM matches any tagged entity, including ones that fit none of the four types.
         */
        private fun matchesSelection(e: class_1297, sel: ControlSelection): Boolean = when (sel) {
            ControlSelection.RANDOM -> true
            ControlSelection.ARROW -> e is class_1665
            ControlSelection.FIREBALL -> e is class_1668
            ControlSelection.TNT -> e is class_1541
            ControlSelection.FOOD -> e is class_1542
        }

        /**
         * Order matters: the first matching type wins.
         */
        private fun matchedType(e: class_1297): ProjectileType? = when (e) {
            is class_1665 -> ProjectileType.ARROW
            is class_1668 -> ProjectileType.FIREBALL
            is class_1541 -> ProjectileType.TNT
            is class_1542 -> ProjectileType.FOOD
            else -> null
        }

        /** Projectile types found in the player's inventory; every type in creative or when ammo isn't consumed. */
        private fun ownedControlTypes(player: class_3222): List<ProjectileType> {
            if (player.method_7337() || !CommandBlockConfig.controlConsumeArrows) return ProjectileType.entries.toList()
            val inv = player.method_31548().field_7547
            val owned = mutableListOf<ProjectileType>()
            if (inv.any { it.method_7909() === class_1802.field_8107 || it.method_7909() === class_1802.field_8087
                    || it.method_7909() === class_1802.field_8236 }) owned.add(ProjectileType.ARROW)
            if (inv.any { it.method_7909() === class_1802.field_8814 }) owned.add(ProjectileType.FIREBALL)
            if (inv.any { it.method_7909() === class_1802.field_8626 }) owned.add(ProjectileType.TNT)
            // FOOD counts when any stack carries the field_50075 component.
            if (inv.any { it.method_57826(class_9334.field_50075) }) owned.add(ProjectileType.FOOD)
            return owned
        }

        /** Spawn a new controlled projectile in front of the player. */
        private fun spawnControlledProjectile(world: class_3218, player: class_3222, sel: ControlSelection): class_1297? {
            // RANDOM picks a random owned type and gives null when the player owns none; arrows
            // consume one arrow first when consumption applies. The entity spawns 1 block along
            // the look from the eyes, and tagging is left to the caller.
            val type = sel.projectileType ?: ownedControlTypes(player).randomOrNull() ?: return null

            if (type == ProjectileType.ARROW && !player.method_7337() && CommandBlockConfig.controlConsumeArrows) {
                if (!consumeOneArrow(player)) return null
            }

            val eyePos = player.method_33571()
            val spawnPos = eyePos.method_1019(player.method_5720().method_1021(1.0))

            val entity: class_1297 = when (type) {
                ProjectileType.ARROW -> class_1667(world, player, class_1799(class_1802.field_8107), null).apply {
                    method_33574(spawnPos)
                    field_7572 = class_1665.class_1666.field_7594
                }
                ProjectileType.FIREBALL -> class_1677(world, player, class_243.field_1353).apply {
                    method_33574(spawnPos)
                }
                ProjectileType.TNT -> class_1541(world, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, player).apply {
                    // Fuse of 80 ticks for pool TNT, against 100 in handleControlledEntityStart.
                    method_6967(80)
                }
                // The pickup delay keeps the player from collecting the food it was spawned in front of.
                ProjectileType.FOOD -> class_1542(
                    world, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350,
                    class_1799(listOf(class_1802.field_8279, class_1802.field_8229, class_1802.field_8176).random())
                ).apply { method_6988() }
            }

            world.method_8649(entity)
            return entity
        }

        /** Remove the "controlled" tag from all entities, unless another online player is still controlling. */
        private fun releaseControlledPool(world: class_3218, player: class_3222) {
            // Another controller counts only if present in this world.
            val anyoneElseControlling = controlModeActive.any { it != player.method_5667() && world.method_18470(it) != null }
            if (anyoneElseControlling) return
            // Walks every entity in the world, so the release is world-wide, not limited to the
            // player's surroundings.
            for (e in world.method_27909()) {
                if (e.method_5752().contains("controlled")) {
                    e.method_5738("controlled")
                    e.method_5875(false)
                }
            }
        }

        // ===============================
        // Single Block Billboards
        // ===============================

        /**
         * Update single block billboards, dropping the ones that are done
         */
        fun tickSingleBlockBillboards(world: class_3218) {
            // Entries expire against this world's time, so one world's tick removes them all.
            singleBlockBillboards.entries.removeIf { removeExpiredBillboard(world, it) }
        }

        // ===============================
        // Shielding
        // ===============================

        fun shieldCooldownRemaining(uuid: UUID): Long {
            // Milliseconds left, never negative, and 0 when the shield was never broken.
            val expiry = shieldBrokenUntil[uuid] ?: 0L
            return (expiry - System.currentTimeMillis()).coerceAtLeast(0L)
        }

        fun isShieldActive(playerUuid: UUID): Boolean {
            return activeShields.contains(playerUuid)
        }

        fun setShieldActive(playerUuid: UUID, active: Boolean) {
            if (active) activeShields.add(playerUuid)
            else activeShields.remove(playerUuid)
        }

        // ===============================
        // Block Selection
        // ===============================

        fun setSelectedBlock(playerUuid: UUID, block: class_1747) {
            selectedBlocks[playerUuid] = block
        }

        fun getSelectedBlock(playerUuid: UUID): class_1747? = selectedBlocks[playerUuid]

        /**
         * Place the selected block at the player's feet if that spot can be replaced.
         */
        fun placeStairStep(world: class_3218, player: class_3222) {
            val uuid = player.method_5667()
            val selected = getSelectedBlock(uuid) ?: return
            // The feet cell is taken 0.1 above the player's y, so a y just under a whole number,
            // e.g. 63.95, maps to 64.
            val feetPos = class_2338.method_49637(player.method_23317(), player.method_23318() + 0.1, player.method_23321())
            val currentState = world.method_8320(feetPos)
            if (!currentState.method_45474()) return
            world.method_8501(feetPos, selected.method_7711().method_9564())
            val soundGroup = selected.method_7711().method_9564().method_26231()
            world.method_8396(null, feetPos, soundGroup.method_10598(), class_3419.field_15245, soundGroup.field_11540, soundGroup.field_11539)
        }

        // ===============================
        // Favorite Blocks
        // ===============================

        fun toggleFavoriteBlock(playerUuid: UUID, block: class_1747) {
            val favorites = favoriteBlocks.getOrPut(playerUuid) { mutableSetOf() }
            if (favorites.contains(block)) {
                favorites.remove(block)
            } else {
                favorites.add(block)
            }
        }

        fun isFavoriteBlock(playerUuid: UUID, block: class_1747): Boolean {
            return favoriteBlocks[playerUuid]?.contains(block) ?: false
        }

        fun getFavoriteBlocks(playerUuid: UUID): Set<class_1747> {
            // Returns a copy, empty for a player without favourites.
            return favoriteBlocks[playerUuid]?.toSet() ?: emptySet()
        }

        // ===============================
        // Helper Functions (shared utilities)
        // ===============================

        /**
         * Get approximate position of the staff tip
         */
        private fun getStaffTipPositionStatic(user: class_1309): class_243 {
            return StaffUtil.getApproximateStaffTipPosition(user)
        }

        /** Create the player's electrify billboard at the given position, or move and update the existing one. */
        private fun updateElectrifyBillboard(world: class_3218, playerUuid: UUID, pos: class_243, text: String) {
            val existingId = electrifyBillboards[playerUuid]
            if (existingId == null) {
                electrifyBillboards[playerUuid] = billboardSystem.createBillboard(world, pos, text)
            } else {
                // Position and text are updated in place, so the id stays the same across ticks.
                billboardSystem.updateBillboardPosition(existingId, pos)
                billboardSystem.updateBillboardText(existingId, world, text)
            }
        }

        private fun removeElectrifyBillboard(playerUuid: UUID) {
            val billboardId = electrifyBillboards.remove(playerUuid)
            if (billboardId != null) billboardSystem.removeBillboard(billboardId)
        }

        /**
         * Strips existing § codes, splits on whitespace and rebuilds the line: the first token and
         * any BILLBOARD_LITERALS word get the literal code, the rest cycle through
         * BILLBOARD_STYLES, separated by "§7 ". For "fill 1 2 3 4 5 6 stone" the seven tokens
         * after "fill" take styles 0, 1, 2, 3, 4, 0, 1. Text that is empty after stripping returns
         * empty.
         */
        fun colorizeBillboard(raw: String): String {
            val clean = raw.replace(Regex("§."), "").trim()
            if (clean.isEmpty()) return clean
            val tokens = clean.split(Regex("\\s+"))
            val out = StringBuilder()
            var styleIdx = -1
            for (i in tokens.indices) {
                if (i > 0) out.append("§7 ")
                val tok = tokens[i]
                val lower = tok.lowercase()
                if (i == 0 || lower in BILLBOARD_LITERALS) {
                    out.append("§7").append(tok)
                } else {
                    styleIdx = (styleIdx + 1) % BILLBOARD_STYLES.size
                    out.append(BILLBOARD_STYLES[styleIdx]).append(tok)
                }
            }
            return out.toString()
        }

        /**
         * Colours a command for display: gray for the first three words, aqua for the
         * rest, yellow for an optional `{...}` NBT tail.
         */
        fun electrifyText(cmd: String): String {
            // Strip any existing formatting codes before painting.
            val plain = cmd.replace(Regex("§."), "")
            // "data merge entity Zombie {Electrified:1b}" splits into the prefix "data merge
            // entity", the target "Zombie" and the tail "{Electrified:1b}"; without a brace the
            // tail is empty and the line ends in a bare code.
            val brace = plain.indexOf('{')
            val head = (if (brace >= 0) plain.substring(0, brace) else plain).trim() // verb + target [+ extras]
            val nbt  = if (brace >= 0) plain.substring(brace) else ""               // optional {…} blob, untouched

            val toks = head.split(Regex("\\s+"))

            // Prefix
            val prefix = toks.take(3).joinToString(" ")
            // Target
            val target = toks.drop(3).joinToString(" ")

            // Gray prefix, aqua target, yellow NBT tail
            val sb = StringBuilder()
            sb.append("§7").append(prefix).append(" ")
            sb.append("§b").append(target).append(" ")
            sb.append("§e").append(nbt)

            return sb.toString()
        }

        /**
         * Shows [text] as a billboard over [target], originating from the caster's
         * recently known staff tip when one is available.
         */
        fun showCommandBillboard(world: class_3218, caster: class_1297, target: class_1297, text: String) {
            // The origin is null for a non-player caster or a tip that getKnownStaffTip rejects.
            val origin = (caster as? class_3222)?.let { getKnownStaffTip(it) }
            billboardSystem.castCommandBillboard(world, caster, target, text,
                CommandBlockConfig.billboardDurationTicks(), origin)
        }

        /** Same, anchored at a world position (block targets). */
        fun showCommandBillboardAt(world: class_3218, caster: class_1297, pos: class_243, text: String) {
            val origin = (caster as? class_3222)?.let { getKnownStaffTip(it) }
            billboardSystem.castCommandBillboardAt(world, caster, pos, text,
                CommandBlockConfig.billboardDurationTicks(), origin)
        }

        /** Records the staff tip position reported for a player. */
        fun setKnownStaffTip(playerUuid: java.util.UUID, pos: class_243, time: Long) {
            knownStaffTips[playerUuid] = KnownTip(pos, time)
        }

        /** Check if we know where the player's staff tip is */
        fun getKnownStaffTip(player: class_3222): class_243? {
            // A tip reported at tick 100 is usable through tick 110, and only while method_1025
            // from the tip to the player's eyes is at most 64.
            val tip = knownStaffTips[player.method_5667()] ?: return null
            // Expire after 10 ticks (0.5 seconds)
            if (player.method_51469().method_8510() - tip.time > 10) return null
            // Only valid if player is still close to where the tip was
            val playerPos = player.method_33571()
            if (tip.pos.method_1025(playerPos) > 64.0) return null
            return tip.pos
        }

        // ── Visible staff light (Light ability) ──────────────────────────────
        // We place REAL light-emitting blocks at the staff tip so it looks/acts like
        // a torch. They're transient: removed when the light is turned off, when the
        // player switches to another staff, and ONLY ever if the block is still one
        // of OUR light blocks (so we never vaporize a torch/lantern the player set).

        /** True only if the block at [pos] is one of the light blocks we placed. */
        private fun isOurLight(world: class_3218, pos: class_2338): Boolean =
            world.method_8320(pos).method_26204() == class_2246.field_31037

        /** Places a light block at [pos] if it is free or already a light block. */
        private fun placeStaffLight(world: class_3218, pos: class_2338, level: Int) {
            // The level is clamped to 1..15; a cell holding anything other than air or a light
            // block gets nothing, although setStaffLight still records that position.
            val state = world.method_8320(pos)
            if (state.method_26215() || state.method_26204() == class_2246.field_31037) {
                world.method_8501(pos,
                    class_2246.field_31037.method_9564()
                        .method_11657(class_6089.field_31187, level.coerceIn(1, 15)))
            }
        }

        /**
         * The old light block is removed first, only if still field_31037; a level of 0 or less
         * then switches the light off, and any other level places it at the tip's cell.
         */
        fun setStaffLight(player: class_3222, level: Int) {
            val world = player.method_51469()
            val uuid = player.method_5667()
            staffLights[uuid]?.let {
                if (isOurLight(world, it.pos)) world.method_8650(it.pos, false)
            }
            if (level <= 0) {
                staffLights.remove(uuid)
                return
            }
            val pos = class_2338.method_49638(StaffUtil.getApproximateStaffTipPosition(player))
            placeStaffLight(world, pos, level)
            staffLights[uuid] = StaffLight(pos, level)
        }

        /** The level of the player's staff light, 0 when it has none. */
        fun getStaffLightLevel(uuid: UUID): Int = staffLights[uuid]?.level ?: 0

        private fun removeStaffLight(world: class_3218, uuid: UUID) {
            staffLights.remove(uuid)?.let {
                if (isOurLight(world, it.pos)) world.method_8650(it.pos, false)
            }
        }

        /**
         * Moves each light with the tip whenever it changes cell; players not in this world are
         * skipped, and a player whose main hand isn't the staff loses the light.
         */
        fun tickStaffLights(world: class_3218) {
            if (staffLights.isEmpty()) return
            val iter = staffLights.entries.iterator()
            while (iter.hasNext()) {
                val (uuid, light) = iter.next()
                val player = world.method_18470(uuid) as? class_3222 ?: continue
                val mainHand = player.method_6047()
                val item = StaffUtil.getItemInStaff(mainHand)
                if (item != class_1802.field_8866) {
                    // The staff no longer holds the light item — remove and forget
                    if (isOurLight(world, light.pos)) world.method_8650(light.pos, false)
                    iter.remove()
                    continue
                }
                // Move the light to the player's staff tip when it changes block
                val newPos = class_2338.method_49638(StaffUtil.getApproximateStaffTipPosition(player))
                if (newPos != light.pos) {
                    if (isOurLight(world, light.pos)) world.method_8650(light.pos, false)
                    placeStaffLight(world, newPos, light.level)
                    light.pos = newPos
                }
            }
        }

        /** Pushes the player's defense wall 3 blocks further out (at most 30) and marks it released. */
        fun pushDefenseWall(uuid: UUID) {
            // The base is the pending target while a push is moving, else the current push, so two
            // quick pushes from 0 set targets 3 then 6 before the wall has moved.
            val base = defenseWallPushTarget[uuid] ?: defenseWallPush[uuid] ?: 0.0
            defenseWallPushTarget[uuid] = (base + 3.0).coerceIn(0.0, 30.0)
            defenseWallReleased.add(uuid)
        }

        /**
         * Releases the player's defense wall where it stands, dropping any pending push
         * target, and plays the wall block's place sound.
         */
        fun releaseDefenseWallInPlace(player: class_3222) {
            val uuid = player.method_5667()
            defenseWallReleased.add(uuid)
            defenseWallPushTarget.remove(uuid)
            val tracker = defenseWallTrackers[uuid]
            // The sound plays at the first wall block, or at the feet when no wall exists.
            val pos = tracker?.blocks?.firstOrNull() ?: player.method_24515()
            val block = tracker?.blockType ?: getSelectedBlock(uuid)?.method_7711()
            if (block != null) {
                val sg = block.method_9564().method_26231()
                player.method_51469()
                    .method_8396(null, pos, sg.method_10598(), class_3419.field_15245, sg.field_11540, sg.field_11539)
            }
        }

        /**
         * Adjusts from the pending target when there is one, clamped to 0..defenseWallMaxDistance;
         * unlike pushDefenseWall it doesn't release the wall.
         */
        fun adjustDefenseWallDistance(uuid: UUID, delta: Double) {
            val max = CommandBlockConfig.defenseWallMaxDistance
            val cur = defenseWallPushTarget[uuid] ?: defenseWallPush[uuid] ?: 0.0
            defenseWallPushTarget[uuid] = (cur + delta).coerceIn(0.0, max)
        }

        fun getDefenseWallDistance(uuid: UUID): Double =
            defenseWallPushTarget[uuid] ?: defenseWallPush[uuid] ?: 0.0

        /** Updates the ride state and broadcasts it when it changed and a server is given. */
        fun setRidingStaff(uuid: UUID, riding: Boolean, mode: Int = 0, server: MinecraftServer? = null) {
            val wasRiding = uuid in ridingStaff
            val wasMode = ridingStaffMode[uuid]
            if (riding) {
                ridingStaff.add(uuid)
                ridingStaffMode[uuid] = mode
            } else {
                ridingStaff.remove(uuid)
                ridingStaffMode.remove(uuid)
            }
            if (server != null) {
                // Without a server the state changes silently; with one, a call that changes
                // neither riding nor mode sends nothing.
                if (wasRiding == riding && wasMode == mode) return
                RideStateS2CPacket(uuid, riding, mode).broadcast(server)
            }
        }

        /**
         * Keeps the last three entries, so a fourth record drops the oldest.
         */
        fun recordCommandUndo(uuid: UUID, description: String, action: () -> Unit) {
            val stack = undoStacks.getOrPut(uuid) { ArrayDeque() }
            stack.addLast(description to action)
            while (stack.size > 3) stack.removeFirst()
        }

        /**
         * At most UNDO_BURST (3) undos per rolling UNDO_COOLDOWN_MS (5 s) window. An empty stack
         * doesn't use up a slot, and an action that throws is swallowed by runCatching but still
         * counts.
         */
        fun undoLastCommand(player: class_3222) {
            val uuid = player.method_5667()
            // Rolling 5-second window, max 3 undos per window.
            val now = System.currentTimeMillis()
            val times = undoTimes.getOrPut(uuid) { ArrayDeque() }
            while (times.isNotEmpty() && now - times.first() > UNDO_COOLDOWN_MS) times.removeFirst()
            if (times.size >= UNDO_BURST) {
                // Wait shown is the time until the oldest entry expires, plus 1, truncated: oldest
                // 1.2 s ago gives (5000 - 1200) / 1000 + 1 = 4.8, shown as 4s.
                val waitS = ((UNDO_COOLDOWN_MS - (now - times.first())) / 1000.0 + 1).toInt()
                undoFeedback(player, "§7[§6Command§7] §cUndo on cooldown (${waitS}s)")
                return
            }
            val stack = undoStacks[uuid]
            if (stack.isNullOrEmpty()) {
                undoFeedback(player, "§7[§6Command§7] §cNothing to undo (custom/run commands and structures can't be undone).")
                return
            }
            val (desc, action) = stack.removeLast()
            runCatching { action() }
            times.addLast(now)
            undoFeedback(player, "§7[§6Command§7] §aUndid: §f$desc")
        }

        private fun undoFeedback(player: class_3222, msg: String) {
            // Undo messages go to chat only when chatFeedback is on; otherwise the player gets no
            // reply.
            if (CommandBlockConfig.chatFeedback) player.method_7353(class_2561.method_43470(msg), false)
        }

        /**
         * Whether abilities must be refused right now because the player is riding the
         * staff and riding isn't allowed to coexist with ability use (`allowAbilitiesWhileRiding`).
         */
        fun abilitiesBlockedByRiding(uuid: UUID): Boolean =
            uuid in ridingStaff && !CommandBlockConfig.allowAbilitiesWhileRiding

        /** Whether the given ability is disabled in the staff tree; unknown abilities never are. */
        fun isAbilityDisabled(ability: Int): Boolean {
            val key = when (ability) {
                1 -> "beam"
                2 -> "electrify"
                3 -> "placement"
                4 -> "projectile"
                5 -> "shield"
                6 -> "commands"
                else -> return false
            }
            return StaffTree.isDisabled(key)
        }

        /* ------------------------------------------------------------------ */
        /*  State Maps — Placement & Block Trackers                            */
        /* ------------------------------------------------------------------ */

        /** Defense Wall trackers per player (only one active at a time). */
        private val defenseWallTrackers  = mutableMapOf<UUID, BlockTrackerData>()

        /** Frozen block footprints for released defense walls. */
        private val defenseWallFootprints = mutableMapOf<UUID, List<class_2338>>()

        /** Players whose defense wall is currently released. */
        private val defenseWallReleased = mutableSetOf<UUID>()

        /** Players currently riding the staff. */
        private val ridingStaff = mutableSetOf<UUID>()

        /** Flight style per riding player; 2 = fly-forward. */
        private val ridingStaffMode = mutableMapOf<UUID, Int>()

        /** Per-player Block Tracker mode (Floor Maker, Defense Wall or Shaper). */
        private val blockTrackerModes    = mutableMapOf<UUID, BlockTrackerMode>()

        /** Per-player Shaper shape (defaults to Wall). */
        private val shaperShapes         = mutableMapOf<UUID, ShaperShape>()

        /** Per-player staircase step count (0..32). */
        private val shaperStairSteps     = mutableMapOf<UUID, Int>()

        /* ------------------------------------------------------------------ */
        /*  Staff Reach                                                        */
        /* ------------------------------------------------------------------ */

        /** AttributeModifier id for the staff's reach zone. */
        private val BEAM_REACH_ID =
            class_2960.method_60655("avm_staff", "staff_reach")

        /** Both reach attributes the staff buffs (block + entity interaction range). */
        private val REACH_ATTRIBUTES: List<class_6880<class_1320>> =
            listOf(class_5134.field_47758, class_5134.field_47759)

        /* ------------------------------------------------------------------ */
        /*  Fill Tool State (Placement Mode — Fill)                            */
        /* ------------------------------------------------------------------ */

        /** UUID of each player's live fill-preview billboard. */
        private val fillPreviewBillboards = mutableMapOf<UUID, UUID>()

        /** Players in Fill Air (remove) mode; others are in Fill Solid mode. */
        private val fillRemoveMode       = mutableSetOf<UUID>()

        /* ------------------------------------------------------------------ */
        /*  Disabled-Mode Gate                                                  */
        /* ------------------------------------------------------------------ */

        /**
         * The first mode key governing [ability] that is disabled in the
         * staff tree, or null.
         */
        fun disabledModeForUse(player: class_3222, ability: Int): String? {
            val tree = StaffTree
            val uuid = player.method_5667()
            // Keys run from general to specific and the first disabled one is returned: Fill in
            // remove mode checks "placement.fill" and then "placement.fill.air". Abilities 2, 5
            // and 6 add no keys and so are never blocked here.
            val keys = ArrayList<String>(2)
            when (ability) {
                1 ->
                    keys += "beam." + if (getBeamMode(uuid) == BeamMode.BOUND) "bound" else "hold"
                3 -> when (getPlacementMode(uuid)) {
                    PlacementMode.SINGLE_BLOCK -> keys += "placement.single"
                    PlacementMode.FILL -> {
                        keys += "placement.fill"
                        keys += if (isFillRemoveMode(uuid)) "placement.fill.air" else "placement.fill.solid"
                    }
                    PlacementMode.BLOCK_TRACKER -> when (getBlockTrackerMode(uuid)) {
                        BlockTrackerMode.FLOOR_MAKER -> keys += "placement.tracker.floor"
                        BlockTrackerMode.DEFENSE_WALL -> keys += "placement.tracker.defense"
                        BlockTrackerMode.SHAPER -> {
                            keys += "placement.tracker.shaper"
                            val shape = getShaperShape(uuid).name.lowercase()
                            keys += "placement.tracker.shaper.$shape"
                        }
                        else -> {}
                    }
                    else -> {}
                }
                4 -> {
                    keys += when {
                        isControlModeActive(uuid) -> "projectile.control"
                        isAdvancedControlEnabled(uuid) -> "projectile.advanced"
                        else -> "projectile.normal"
                    }
                    // A custom projectile uses "projectile.type.custom" in place of the type key.
                    if (getCustomProjectile(uuid) == null)
                        keys += "projectile.type." + getProjectileType(uuid).name.lowercase()
                    else keys += "projectile.type.custom"
                }
            }
            return keys.firstOrNull { tree.isDisabled(it) }
        }

        /**
         * Re-select a released defense wall: clear its released state and
         * frozen footprint, then show blue dust over its blocks and play the
         * beam sound. No-op if the wall isn't released.
         */
        fun reselectDefenseWall(uuid: UUID, world: class_3218) {
            // Only a released wall is re-selected; clearing the footprint makes the next
            // defense-wall tick rebuild it.
            if (uuid !in defenseWallReleased) return
            defenseWallReleased.remove(uuid)
            defenseWallFootprints.remove(uuid)
            val data = defenseWallTrackers[uuid]
            val blocks = data?.blocks
            val blueDust = class_2390(Vector3f(0.2f, 0.67f, 1.0f), 1.0f)
            blocks?.forEach { p ->
                world.method_14199(
                    blueDust,
                    p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5,
                    2, 0.35, 0.5, 0.35, 0.0
                )
            }
            blocks?.firstOrNull()?.let { anchor ->
                world.method_8396(null, anchor, ModSounds.BEAM_START,
                    class_3419.field_15248, 0.7f, 1.3f)
            }
        }

        fun adjustShaperStairSteps(playerUuid: UUID, delta: Int) {
            // Clamped to 0..SHAPER_STAIRS_SCROLL_MAX, e.g. 30 + 5 gives 32.
            shaperStairSteps[playerUuid] = ((shaperStairSteps[playerUuid] ?: 0) + delta).coerceIn(0, SHAPER_STAIRS_SCROLL_MAX)
        }

        fun getShaperStairSteps(playerUuid: UUID): Int = shaperStairSteps[playerUuid] ?: 0

        fun getShaperShape(playerUuid: UUID): ShaperShape =
            shaperShapes.getOrPut(playerUuid) { ShaperShape.WALL }

        fun cycleShaperShape(playerUuid: UUID): ShaperShape {
            val next = getShaperShape(playerUuid).getNext()
            shaperShapes[playerUuid] = next
            return next
        }

        fun getPlacementMode(playerUuid: UUID): PlacementMode {
            // ATTACK_TRACKER is not a selectable mode; map it back to SINGLE_BLOCK.
            val m = placementModes.getOrPut(playerUuid) { PlacementMode.SINGLE_BLOCK }
            return if (m == PlacementMode.ATTACK_TRACKER) PlacementMode.SINGLE_BLOCK else m
        }

        fun setPlacementMode(playerUuid: UUID, mode: PlacementMode) {
            placementModes[playerUuid] = mode
        }

        /**
         * Advances the placement mode. While in Block Tracker, steps through
         * the tracker modes first before moving on to the next placement mode;
         * entering Block Tracker starts at Floor Maker.
         */
        fun cyclePlacementMode(playerUuid: UUID): PlacementMode {
            val current = getPlacementMode(playerUuid)
            if (current == PlacementMode.BLOCK_TRACKER) {
                val bt = getBlockTrackerMode(playerUuid)
                // From BLOCK_TRACKER with FLOOR_MAKER the next calls give DEFENSE_WALL, then
                // SHAPER, and only the call after that moves on to the next PlacementMode entry,
                // wrapping past the end.
                if (bt.ordinal < BlockTrackerMode.values().lastIndex) {
                    blockTrackerModes[playerUuid] = BlockTrackerMode.values()[bt.ordinal + 1]
                    return PlacementMode.BLOCK_TRACKER
                }
            }
            val modes = PlacementMode.values()
            var nextIndex = (modes.indexOf(current) + 1) % modes.size
            // ATTACK_TRACKER must never appear in the cycle.
            while (modes[nextIndex] == PlacementMode.ATTACK_TRACKER) {
                nextIndex = (nextIndex + 1) % modes.size
            }
            val next = modes[nextIndex]
            setPlacementMode(playerUuid, next)
            if (next == PlacementMode.BLOCK_TRACKER) {
                blockTrackerModes[playerUuid] = BlockTrackerMode.FLOOR_MAKER
            }
            return next
        }

        fun getPlacementModeLabel(playerUuid: UUID): String {
            return when (getPlacementMode(playerUuid)) {
                PlacementMode.BLOCK_TRACKER ->
                    "Block Tracker (${getBlockTrackerMode(playerUuid).getDisplayName().string})"
                else -> getPlacementMode(playerUuid).getDisplayName()
            }
        }

        fun getBlockTrackerMode(playerUuid: UUID): BlockTrackerMode =
            blockTrackerModes.getOrPut(playerUuid) { BlockTrackerMode.FLOOR_MAKER }

        /**
         * Uses getNext, which wraps from SHAPER to FLOOR_MAKER, unlike cyclePlacementMode; the
         * message reaches the player only if present in this world.
         */
        fun cycleBlockTrackerMode(playerUuid: UUID, serverWorld: class_3218) {
            val currentMode = getBlockTrackerMode(playerUuid)
            val newMode = currentMode.getNext()
            blockTrackerModes[playerUuid] = newMode

            val player = serverWorld.method_18470(playerUuid) ?: return
            player.method_7353(
                class_2561.method_43470("§7[§eBlock Tracker§7] Mode: " + newMode.getDisplayName().string),
                true
            )
        }

        fun adjustPushPullDepth(playerUuid: UUID, delta: Int) {
            // Starts from 5 when unset, e.g. 9 + 3 gives 10.
            val current = pushPullDepth.getOrPut(playerUuid) { 5 }
            pushPullDepth[playerUuid] = (current + delta).coerceIn(1, 10)
        }

        fun getPushPullDepth(playerUuid: UUID): Int =
            pushPullDepth.getOrPut(playerUuid) { 5 }

        fun tickPlacementSystems(world: class_3218) {
            // Per-world fan-out in a fixed order: billboards first, then single-block expiries,
            // fill previews, lights, electrified blocks, reach modifiers and ride sounds.
            billboardSystem.tickBillboards(world)
            tickSingleBlockBillboards(world)
            tickFillPreviews(world)
            tickStaffLights(world)
            tickElectrifiedBlocks(world)
            tickStaffReach(world)
            tickRideEffects(world)
        }

        /**
         * Plays the flight loop sound every 8 ticks for each player riding the
         * staff, at a slightly higher pitch in fly-forward mode.
         */
        private fun tickRideEffects(world: class_3218) {
            if (ridingStaff.isEmpty()) return
            for (uuid in ridingStaff.toList()) {
                val player = world.method_18470(uuid) as? class_3222 ?: continue
                // The sound repeats every 8 ticks at the player's position.
                if (world.method_8510() % 8L == 0L) {
                    val forward = ridingStaffMode[uuid] == 2
                    world.method_43128(
                        null, player.method_23317(), player.method_23318(), player.method_23321(),
                        ModSounds.FLY_LOOP, class_3419.field_15248,
                        0.45f, if (forward) 1.15f else 1.0f
                    )
                }
            }
        }

        /**
         * Recompute the beam-reach buff for every player: it is held while the
         * player holds the staff with ability 1 selected and removed otherwise.
         * Idempotent: add when missing, clear when it shouldn't be.
         */
        private fun tickStaffReach(world: class_3218) {
            for (player in world.method_18456()) {
                reconcileBeamReach(player)
            }
        }

        /**
         * Main hand only; a missing attribute instance is skipped, and the id check means each
         * modifier is added once and removed once, so repeated ticks don't stack it.
         */
        private fun reconcileBeamReach(player: class_3222) {
            val heldStack = player.method_6047()
            val holdingStaff =
                StaffUtil.getItemInStaff(heldStack) == class_1802.field_8866
            val ability = if (holdingStaff) player.method_6047()
                .method_57825(
                    DataComponentTypes.SELECTED_ABILITY.get(),
                    AbilityDataComponent(1)
                ).selectedAbility
            else 0
            val wantReach = holdingStaff && ability == 1

            for (attr in REACH_ATTRIBUTES) {
                val inst = player.method_5996(attr) ?: continue
                val has = inst.method_6196(BEAM_REACH_ID)
                if (wantReach && !has) {
                    inst.method_26835(
                        class_1322(
                            BEAM_REACH_ID,
                            BEAM_REACH_BONUS,
                            class_1322.class_1323.field_6328
                        )
                    )
                } else if (!wantReach && has) {
                    inst.method_6200(BEAM_REACH_ID)
                }
            }
        }

        /* ------------------------------------------------------------------ */
        /*  Fill Tool — helpers                                                 */
        /* ------------------------------------------------------------------ */

        fun isFillRemoveMode(uuid: UUID): Boolean = uuid in fillRemoveMode

        fun toggleFillMode(uuid: UUID): Boolean {
            // Returns the new state: true means Fill now removes blocks.
            return if (uuid in fillRemoveMode) {
                fillRemoveMode.remove(uuid); false
            } else {
                fillRemoveMode.add(uuid); true
            }
        }

        private fun removeFillPreview(playerUuid: UUID) {
            val billboardId = fillPreviewBillboards.remove(playerUuid) ?: return
            billboardSystem.removeBillboard(billboardId)
        }

        /**
         * Server-side look ray: the block hit within 50 blocks, otherwise the
         * block 5 blocks ahead of the player's eyes.
         */
        private fun getLookTargetBlock(world: class_3218, player: class_3222): class_2338 {
            val eye = player.method_33571()
            val look = player.method_5720()
            val end = eye.method_1019(look.method_1021(50.0))
            val hit = world.method_17742(
                class_3959(
                    eye, end,
                    class_3959.class_3960.field_17559,
                    class_3959.class_242.field_1348,
                    player
                )
            )
            return if (hit.method_17783() == class_239.class_240.field_1332) {
                hit.method_17777()
            } else {
                class_2338.method_49638(eye.method_1019(look.method_1021(5.0)))
            }
        }

        /**
         * Set the first corner of a Fill selection. A null [pos] falls back to a
         * server-side look ray.
         */
        fun fillSetPos1(world: class_3218, user: class_3222, pos: class_2338?): class_1269 {
            val uuid = user.method_5667()

            // Require a selected block first
            if (getSelectedBlock(uuid) == null) {
                user.method_7353(
                    class_2561.method_43470("§7[§aFill§7] §cNo block selected! Press V to choose."),
                    true
                )
                return class_1269.field_5814
            }

            val p = pos ?: getLookTargetBlock(world, user)
            // A new first corner replaces any pending one; tickFillPreviews creates or updates its
            // preview on the next tick.
            fillPos1[user.method_5667()] = p
            user.method_7353(
                class_2561.method_43470("§7[§aFill§7] §bPos1 §8(${p.method_10263()}, ${p.method_10264()}, ${p.method_10260()})§7 — right-click to set Pos2"),
                true
            )
            world.method_8396(null, p, ModSounds.BEAM_START, class_3419.field_15248, 0.6f, 1.4f)
            return class_1269.field_5812
        }

        // /fill: the first corner is set via left-click before the second corner completes the fill
        // Key = player UUID, Value = first corner (pending second corner)
        private val fillPos1 = mutableMapOf<UUID, class_2338>()

        /**
         * Completes a fill between the stored first corner and clickedPos. It needs a selected
         * block unless in remove mode, a first corner, and a volume within MAX_FILL_VOLUME. Cells
         * already in the target state, with method_26214 below 0, or with a non-null method_8321
         * are skipped; then the first corner and preview are cleared and a fill billboard shows at
         * the box centre.
         */
        fun fillSecondPos(world: class_3218, user: class_3222, clickedPos: class_2338): class_1269 {
            val isRemoveMode = isFillRemoveMode(user.method_5667())
            val selectedBlock = getSelectedBlock(user.method_5667())
            if (!isRemoveMode && selectedBlock == null) {
                user.method_7353(class_2561.method_43470("§7[§aFill§7] §cNo block selected! Press V to choose."), true)
                return class_1269.field_5814
            }

            val pos1 = fillPos1[user.method_5667()] ?: run {
                user.method_7353(class_2561.method_43470("§7[§aFill§7] §eLeft-click to set Pos1 first"), true)
                return class_1269.field_5814
            }

            val minX = minOf(pos1.method_10263(), clickedPos.method_10263()); val maxX = maxOf(pos1.method_10263(), clickedPos.method_10263())
            val minY = minOf(pos1.method_10264(), clickedPos.method_10264()); val maxY = maxOf(pos1.method_10264(), clickedPos.method_10264())
            val minZ = minOf(pos1.method_10260(), clickedPos.method_10260()); val maxZ = maxOf(pos1.method_10260(), clickedPos.method_10260())

            // Computed in Long: corners (0, 60, 0) and (31, 91, 31) give 32 × 32 × 32 = 32768,
            // just allowed.
            val volume = (maxX - minX + 1).toLong() * (maxY - minY + 1) * (maxZ - minZ + 1)
            if (volume > MAX_FILL_VOLUME) {
                user.method_7353(class_2561.method_43470("§7[§aFill§7] §cRegion too large: §f$volume§c (max $MAX_FILL_VOLUME)"), true)
                return class_1269.field_5814
            }

            val state: class_2680 = if (isRemoveMode) {
                class_2246.field_10124.method_9564()  // air
            } else {
                selectedBlock!!.method_7711().method_9564()
            }

            var placed = 0
            // One mutable position is reused for every cell of the box.
            val mutable = class_2338.class_2339()
            for (x in minX..maxX) {
                for (y in minY..maxY) {
                    for (z in minZ..maxZ) {
                        mutable.method_10103(x, y, z)
                        val current = world.method_8320(mutable)
                        // Cells already in the target state aren't counted in placed.
                        if (current == state) continue
                        // Skip unbreakable blocks
                        if (current.method_26214(world, mutable) < 0) continue
                        if (world.method_8321(mutable) != null) continue
                        world.method_8501(mutable, state)
                        placed++
                    }
                }
            }

            val soundGroup = state.method_26231()
            world.method_8396(null, user.method_24515(), soundGroup.`method_10598`(), class_3419.field_15245, soundGroup.field_11540, soundGroup.field_11539)

            // The first corner is cleared, so the next fill starts with a new left-click.
            removeFillPreview(user.method_5667())
            fillPos1.remove(user.method_5667())

            // Billboard: /fill <x1> <y1> <z1> <x2> <y2> <z2> <block_id> at center
            val blockId = if (isRemoveMode) "air" else class_7923.field_41175.method_10221(selectedBlock!!.method_7711()).method_12832()
            val fillText = colorizeBillboard("fill $minX $minY $minZ $maxX $maxY $maxZ $blockId")
            val fillCenter = class_243((minX + maxX) / 2.0 + 0.5, (minY + maxY) / 2.0 + 0.5, (minZ + maxZ) / 2.0 + 0.5)
            showCommandBillboardAt(world, user, fillCenter, fillText)

            val blockName = if (isRemoveMode) "air §a(removed)" else selectedBlock!!.method_7848().string
            user.method_7353(class_2561.method_43470("§7[§aFill§7] §aFilled §f$placed§a blocks of $blockName"), true)
            return class_1269.field_5812
        }

        // Projectile type settings
        private val projectileTypes = mutableMapOf<UUID, Int>()
        private val customProjectiles = mutableMapOf<UUID, String>() // player: mob id (e.g. "minecraft:zombie")

        private fun tickFillPreviews(world: class_3218) {
            if (fillPos1.isEmpty()) return

            // A preview is dropped as soon as its player has left the server or is no longer
            // holding the item with ability 3 in FILL mode; the stored first corner is kept. A
            // world the player is not in leaves the preview alone.
            for ((uuid, pos1) in fillPos1.entries) {
                // Looks the player up in this world only.
                val player = world.method_18470(uuid) as? class_3222
                if (player == null) {
                    if (world.method_8503().method_3760().method_14571().none { it.method_5667() == uuid }) removeFillPreview(uuid)
                    continue
                }
                val staffStack = player.method_6047()
                val ability = staffStack.method_57825(
                    DataComponentTypes.SELECTED_ABILITY.get(),
                    AbilityDataComponent(1)
                ).selectedAbility
                if (StaffUtil.getItemInStaff(staffStack) != class_1802.`field_8866` || ability != 3 || getPlacementMode(uuid) != PlacementMode.FILL) {
                    removeFillPreview(uuid)
                    continue
                }

                val pos2 = getLookTargetBlock(world, player)
                val selectedBlock = getSelectedBlock(uuid)
                val blockName = selectedBlock?.method_7711()?.method_9539()?.removePrefix("block.minecraft.")?.removePrefix("block.") ?: "block"
                // Volume as in fillSecondPos with inclusive spans: corners 2 apart on each axis
                // give 3 × 3 × 3 = 27.
                val volumeLong = (abs(pos2.method_10263() - pos1.method_10263()) + 1).toLong() *
                    (abs(pos2.method_10264() - pos1.method_10264()) + 1).toLong() *
                    (abs(pos2.method_10260() - pos1.method_10260()) + 1).toLong()

                val text = "§bfill §6${pos1.method_10263()} ${pos1.method_10264()} ${pos1.method_10260()} §e${pos2.method_10263()} ${pos2.method_10264()} ${pos2.method_10260()} §a$blockName §8($volumeLong)"
                val existingId = fillPreviewBillboards[uuid]

                // A billboard the system reports dead is replaced, its id removed first, so the
                // preview comes back; the new one sits 2 above the first corner's centre.
                if (existingId != null && billboardSystem.isBillboardAlive(existingId)) {
                    billboardSystem.updateBillboardText(existingId, world, text)
                } else {
                    existingId?.let { billboardSystem.removeBillboard(it) }
                    fillPreviewBillboards[uuid] = billboardSystem.createBillboard(
                        world,
                        pos1.method_46558().method_1031(0.0, 2.0, 0.0),
                        text
                    )
                }
            }
        }

        /**
         * Enable or disable advanced control mode for the player.
         */
        fun setAdvancedControl(playerUuid: UUID, enabled: Boolean) {
            advancedControlEnabled[playerUuid] = enabled
        }

        /**
         * Check if advanced control is enabled.
         */
        fun isAdvancedControlEnabled(playerUuid: UUID): Boolean {
            return advancedControlEnabled[playerUuid] ?: false
        }

        /**
         * Set projectile type for the player.
         */
        fun setProjectileType(playerUuid: UUID, typeIndex: Int) {
            // Choosing a type clears any custom entity selection.
            projectileTypes[playerUuid] = typeIndex
            customProjectiles.remove(playerUuid)
        }

        /**
         * Get projectile type for the player.
         */
        fun getProjectileType(playerUuid: UUID): ProjectileType {
            val index = projectileTypes[playerUuid] ?: 0
            // Non-negative indexes wrap by the entry count, e.g. 5 gives FIREBALL.
            return ProjectileType.fromIndex(index)
        }

        /**
         * Set custom projectile entity for the player.
         */
        fun setCustomProjectile(playerUuid: UUID, entityId: String) {
            customProjectiles[playerUuid] = entityId
        }

        /**
         * Get custom projectile entity for the player.
         */
        fun getCustomProjectile(playerUuid: UUID): String? {
            return customProjectiles[playerUuid]
        }

        /**
         * Clear custom projectile selection.
         */
        fun clearCustomProjectile(playerUuid: UUID) {
            customProjectiles.remove(playerUuid)
        }

        /**
         * Launch projectile based on type.
         * isHolding: true for a faster cooldown, false otherwise
         */
        fun launchProjectile(player: class_3222, isHolding: Boolean) {
            val world = player.method_37908() as? class_3218 ?: return
            val currentTime = world.method_8510()
            // With no earlier launch the last tick reads 0, so the first launch always passes.
            val lastLaunch = lastProjectileLaunch[player.method_5667()] ?: 0L

            // Faster cooldown when holding (5 ticks vs 10 ticks)
            val cooldown = if (isHolding) 5L else 10L

            // With isHolding a launch at tick 200 blocks further launches until tick 205.
            if (currentTime - lastLaunch < cooldown) {
                return
            }

            // The time is recorded before the launch itself, so a failed custom launch still
            // starts the cooldown.
            lastProjectileLaunch[player.method_5667()] = currentTime

            // If a custom projectile entity was selected, launch it.
            val customProjectile = getCustomProjectile(player.method_5667())
            if (customProjectile != null) {
                launchCustomProjectile(player, world, customProjectile)
                return
            }

            when (getProjectileType(player.method_5667())) {
                ProjectileType.ARROW -> launchArrowBarrage(player, world)
                ProjectileType.FIREBALL -> launchFireball(player, world)
                ProjectileType.TNT -> launchTNT(player, world)
                ProjectileType.FOOD -> launchFood(player, world)
            }
        }

        /**
         * Any exception while creating the entity becomes null.
         */
        @Suppress("deprecation")
        private fun safeCreate(type: class_1299<*>, world: class_3218): class_1297? =
            runCatching { type.method_5883(world) }.getOrNull()

        /**
         * Parses the id, returning silently on invalid syntax, and resolves it through
         * class_7923.field_41177, reporting unknown ids. The entity is placed at the staff tip
         * with the player's yaw and pitch; class_1676 entities get the player as owner and are
         * shot at 1.6 with inaccuracy 1.0, while other entities just get a velocity of 1.6 along
         * method_5828.
         */
        private fun launchCustomProjectile(player: class_3222, world: class_3218, entityId: String) {
            val id = class_2960.method_12829(entityId) ?: return
            val type = class_7923.field_41177.method_17966(id).orElse(null)
            if (type == null) {
                player.method_7353(class_2561.method_43470("§7[§cProjectile§7] §cUnknown entity: §f$entityId"), true)
                return
            }

            val entity = safeCreate(type, world)
            if (entity == null) {
                player.method_7353(class_2561.method_43470("§7[§cProjectile§7] §cThat entity can't be launched: §f$entityId"), true)
                return
            }

            val direction = player.method_5828(1f)
            val speed = 1.6

            val tip = getStaffTipPositionStatic(player)
            entity.method_5808(tip.field_1352, tip.field_1351, tip.field_1350, player.method_36454(), player.method_36455())

            when (entity) {
                // Projectiles: set owner and shoot along the look direction
                is class_1676 -> {
                    entity.method_7432(player)

                    entity.`method_7485`(
                        direction.field_1352,
                        direction.field_1351,
                        direction.field_1350,
                        speed.toFloat(),
                        1.0f
                    )
                }
                else -> {
                    entity.`method_18799`(direction.method_1021(speed))
                    entity.`field_6037` = true
                }
            }

            world.`method_8649`(entity)
            world.`method_8396`(null, player.method_24515(), class_3417.`field_14873`, class_3419.field_15248, 0.7f, 1.0f)
        }

        // ─── Shield dome state ────────────────────────────────────────────────────

        private fun handleControlledEntityStart(
            staffStack: class_1799,
            world: class_3218,
            user: class_3222,
            hand: class_1268
        ): class_1271<class_1799> {
            // Starts advanced control with one entity per player, spawned 3 blocks along the look
            // from the eyes: the custom id when set, else the selected projectile type. Every
            // entity gets the "controlled" tag, TNT a 100-tick fuse while keeping gravity, the
            // rest no gravity. The controlledEntities entry lets handleControlledEntityTick move
            // it and onStoppedUsing launch it.
            if (controlledEntities.containsKey(user.method_5667())) {
                user.method_7353(class_2561.method_43470("§7[§6Controlled§7] §cAlready active!"), true)
                return class_1271.method_22431(staffStack)
            }

            val projectileType = getProjectileType(user.method_5667())
            val customId = getCustomProjectile(user.method_5667())

            val lookVec = user.method_5720()
            val spawnPos = user.method_33571().method_1019(lookVec.method_1021(3.0))

            val entity: class_1297 = if (customId != null) {
                val id = class_2960.method_12829(customId)
                val typeObj = id?.let {
                    class_7923.field_41177.method_17966(it).orElse(null)
                }
                val created = typeObj?.let { safeCreate(it, world) }
                if (created == null) {
                    user.method_7353(
                        class_2561.method_43470("§7[§cProjectile§7] §cThat entity can't be launched: §f$customId"),
                        true
                    )
                    return class_1271.method_22431(staffStack)
                }
                if (created is class_1676) created.method_7432(user)
                created.method_5875(true)
                created.method_5780("controlled")
                created
            } else {
                when (projectileType) {
                    ProjectileType.ARROW -> {
                        val arrow = class_1667(world, user, class_1799(class_1802.field_8107), null)
                        arrow.method_33574(spawnPos)
                        arrow.method_5875(true)
                        arrow.method_5780("controlled")
                        arrow.field_7572 = class_1665.class_1666.field_7594
                        arrow
                    }
                    ProjectileType.FIREBALL -> {
                        val fireball = class_1677(world, user, class_243.field_1353)
                        fireball.method_5875(true)
                        fireball.method_5780("controlled")
                        fireball
                    }
                    ProjectileType.TNT -> {
                        val tnt = class_1541(world, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, user)
                        tnt.method_6967(100)
                        tnt.method_5780("controlled")
                        tnt
                    }
                    ProjectileType.FOOD -> {
                        val foodItems = listOf(class_1802.field_8279, class_1802.field_8229, class_1802.field_8176)
                        val item = class_1542(world, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, class_1799(foodItems.random()))
                        item.method_5875(true)
                        item.method_5780("controlled")
                        item
                    }
                }
            }

            // The spawn position is set after construction for every type, including fireballs and
            // custom entities.
            entity.method_33574(spawnPos)
            world.method_8649(entity)

            val displayText = if (customId != null) {
                "§bsummon §e$customId §6^^^2 §8{NoGravity:1b,Tags:[controlled]}"
            } else {
                when (projectileType) {
                    ProjectileType.ARROW -> "§bsummon §earrow §6^^^2 §8{NoGravity:1b,Tags:[controlled]}"
                    ProjectileType.FIREBALL -> "§bsummon §esmall_fireball §6^^^2 §8{NoGravity:1b,Tags:[controlled]}"
                    ProjectileType.TNT -> "§bsummon §etnt §6^^^2 §8{Fuse:100,Tags:[controlled]}"
                    ProjectileType.FOOD -> "§bsummon §eitem §6^^^2 §8{NoGravity:1b,Tags:[controlled]}"
                }
            }

            val billboardId = billboardSystem.createBillboard(world, spawnPos.method_1031(0.0, 1.0, 0.0), displayText)

            controlledEntities[user.method_5667()] = ControlledEntityData(entity.method_5667(), entity.method_5864(), billboardId)

            val sound = when {
                customId != null -> class_3417.field_14873
                else -> when (projectileType) {
                    ProjectileType.ARROW -> class_3417.field_14600
                    ProjectileType.FIREBALL -> class_3417.field_14970
                    ProjectileType.TNT -> class_3417.field_15079
                    ProjectileType.FOOD -> class_3417.field_15197
                }
            }
            world.method_8396(null, user.method_24515(), sound, class_3419.field_15248, 0.5f, 1.0f)
            user.method_7353(class_2561.method_43470("§7[§6Controlled§7] §bMove cursor to control!"), true)
            user.method_6019(hand)
            return class_1271.method_22428(staffStack)
        }

        // ── Projectile launch methods ─────────────────────────────────────────

        private fun launchArrowBarrage(player: class_3222, world: class_3218) {
            // One arrow from the staff tip with zero inaccuracy at config speed times the throw
            // multiplier, e.g. 3.0 × 0.5 = 1.5.
            val dir = player.method_5720()
            val arrow = class_1667(world, player, class_1799(class_1802.field_8107), null)
            arrow.method_33574(getStaffTipPositionStatic(player))
            val arrowSpeed = CommandBlockConfig.projectileArrowSpeed * getProjectileThrow(player.method_5667())
            arrow.method_7485(dir.field_1352, dir.field_1351, dir.field_1350, arrowSpeed.toFloat(), 0.0f)
            arrow.field_7572 = class_1665.class_1666.field_7594
            world.method_8649(arrow)
            world.method_8396(null, player.method_24515(), class_3417.field_14600, class_3419.field_15248, 1.0f, 1.0f)
        }

        /**
         * The multiplier scales both the direction passed to the constructor and the velocity set
         * right after.
         */
        private fun launchFireball(player: class_3222, world: class_3218) {
            val lookVec = player.method_5720()
            val startPos = getStaffTipPositionStatic(player)
            val fireballSpeed = CommandBlockConfig.projectileFireballSpeed * getProjectileThrow(player.method_5667())
            val fireball = class_1677(world, player, lookVec.method_1021(fireballSpeed))
            fireball.method_33574(startPos)
            fireball.method_18799(lookVec.method_1021(fireballSpeed))
            world.method_8649(fireball)
            world.method_8396(null, player.method_24515(), class_3417.field_14970, class_3419.field_15248, 1.0f, 1.0f)
            player.method_7353(class_2561.method_43470("§6🔥 Fireball!"), true)
        }

        /**
         * TNT spawns at the tip with the look vector scaled by config speed times the throw
         * multiplier as its velocity.
         */
        private fun launchTNT(player: class_3222, world: class_3218) {
            val lookVec = player.method_5720()
            val tip = getStaffTipPositionStatic(player)
            val tnt = class_1541(world, tip.field_1352, tip.field_1351, tip.field_1350, player)
            val tntSpeed = CommandBlockConfig.projectileTntSpeed * getProjectileThrow(player.method_5667())
            tnt.method_18800(lookVec.field_1352 * tntSpeed, lookVec.field_1351 * tntSpeed, lookVec.field_1350 * tntSpeed)
            world.method_8649(tnt)
            world.method_8396(null, player.method_24515(), class_3417.field_15079, class_3419.field_15245, 1.0f, 1.0f)
            player.method_7353(class_2561.method_43470("§c☄ TNT Launched!"), true)
        }

        /**
         * One of eight random items with scaled look velocity, ±0.1 random sideways jitter and 0.3
         * extra upward.
         */
        private fun launchFood(player: class_3222, world: class_3218) {
            val lookVec = player.method_5720()
            val foodItems = listOf(
                class_1802.field_8279, class_1802.field_8229, class_1802.field_8176, class_1802.field_8179,
                class_1802.field_8567, class_1802.field_8497, class_1802.field_8423, class_1802.field_17534
            )
            val randomFood = foodItems.random()
            val tip = getStaffTipPositionStatic(player)
            val foodEntity = class_1542(world, tip.field_1352, tip.field_1351, tip.field_1350, class_1799(randomFood))
            foodEntity.method_6988()
            val foodSpeed = CommandBlockConfig.projectileFoodSpeed * getProjectileThrow(player.method_5667())
            foodEntity.method_18800(
                lookVec.field_1352 * foodSpeed + (Math.random() - 0.5) * 0.2,
                lookVec.field_1351 * foodSpeed + 0.3,
                lookVec.field_1350 * foodSpeed + (Math.random() - 0.5) * 0.2
            )
            world.method_8649(foodEntity)
            world.method_14199(
                class_2398.field_11246, player.method_23317(), player.method_23320(), player.method_23321(),
                10, 0.3, 0.3, 0.3, 0.1
            )
            world.method_8396(null, player.method_24515(), class_3417.field_15197, class_3419.field_15248, 0.5f, 1.5f)
            player.method_7353(class_2561.method_43470("§e🍖 ${randomFood.method_7848().string}!"), true)
        }

        // ─── Shield dome public API ───────────────────────────────────────────

        private val DEFAULT_DOME_RADIUS: Double
            get() = CommandBlockConfig.defaultDomeRadius.coerceIn(MIN_DOME_RADIUS, MAX_DOME_RADIUS)

        /**
         * Clamped to the dome limits, e.g. 3.8 + 0.5 gives 4.0.
         */
        fun adjustDomeRadius(playerUUID: UUID, delta: Double) {
            val currentData = shieldDomes.getOrPut(playerUUID) { ShieldDomeData(DEFAULT_DOME_RADIUS, false) }
            currentData.radius = (currentData.radius + delta).coerceIn(MIN_DOME_RADIUS, MAX_DOME_RADIUS)
        }

        fun getDomeRadius(playerUUID: UUID): Double =
            shieldDomes.getOrPut(playerUUID) { ShieldDomeData(DEFAULT_DOME_RADIUS, false) }.radius

        /**
         * Each activation refills durability to the configured maximum; switching off leaves the
         * remaining value.
         */
        fun toggleShieldDome(playerUUID: UUID): Boolean {
            val data = shieldDomes.getOrPut(playerUUID) { ShieldDomeData(DEFAULT_DOME_RADIUS, false) }
            data.active = !data.active
            if (data.active) {
                // Fresh shield: reset durability to the current max
                data.maxDurability = CommandBlockConfig.shieldMaxDamage
                data.durabilityLeft = data.maxDurability
            }
            return data.active
        }

        fun isShieldDomeActive(playerUUID: UUID): Boolean =
            shieldDomes[playerUUID]?.active ?: false

        /**
         * Unlike getDomeRadius this doesn't create a record.
         */
        fun getShieldDomeRadius(playerUUID: UUID): Double =
            shieldDomes[playerUUID]?.radius ?: DEFAULT_DOME_RADIUS

        /** Returns durability as a 0f..1f fraction; 1f means full or disabled. */
        fun getShieldDurabilityFraction(playerUUID: UUID): Float {
            // With durability disabled or no maximum set, the fraction reads 1; 15 left of 40
            // reads 0.375.
            if (!CommandBlockConfig.shieldDurabilityEnabled) return 1f
            val data = shieldDomes[playerUUID] ?: return 1f
            if (data.maxDurability <= 0.0) return 1f
            return (data.durabilityLeft / data.maxDurability).toFloat().coerceIn(0f, 1f)
        }

        /**
         * Absorb [amount] damage from [player]'s active shield.
         * Returns true if the shield was active and absorbed the hit.
         * Drains durability; if it hits zero the shield breaks for 10 seconds.
         */
        fun absorbShieldDamage(player: class_3222, amount: Float): Boolean {
            val data = shieldDomes[player.method_5667()] ?: return false
            // An inactive dome absorbs nothing.
            if (!data.active) return false

            // With durability off, every hit on an active dome is absorbed without wear. With a
            // maximum of 20, hits of 8, 8 and 5 leave 12, 4 and -1; the third breaks the dome and
            // is still absorbed.
            if (CommandBlockConfig.shieldDurabilityEnabled && amount > 0f) {
                data.durabilityLeft -= amount
                if (data.durabilityLeft <= 0.0) {
                    breakShieldDome(player)
                }
            }
            return true
        }

        /** Forcibly shatters the shield and starts the 10-second cooldown. */
        private fun breakShieldDome(player: class_3222) {
            val data = shieldDomes[player.method_5667()] ?: return
            data.active = false
            data.durabilityLeft = 0.0
            // The dome record and activeShields are both cleared, so a toggle after the cooldown
            // starts fresh.
            setShieldActive(player.method_5667(), false)
            // The cooldown end is stored as wall-clock milliseconds, so it is independent of
            // server tick rate. SHIELD_BREAK_COOLDOWN_MS sets the ten-second break window described above.
            shieldBrokenUntil[player.method_5667()] = System.currentTimeMillis() + SHIELD_BREAK_COOLDOWN_MS

            val billboardId = shieldBillboards.remove(player.method_5667())
            if (billboardId != null) billboardSystem.removeBillboard(billboardId)

            val world = player.method_37908() as? class_3218 ?: return
            // Burst centred half a radius above the player, spread 0.4 radius on each axis.
            val center = player.method_19538().method_1031(0.0, data.radius * 0.5, 0.0)
            world.method_14199(
                class_2398.field_11236,
                center.field_1352, center.field_1351, center.field_1350,
                12,
                data.radius * 0.4, data.radius * 0.4, data.radius * 0.4,
                0.0
            )
            world.method_8396(null, player.method_24515(), class_3417.field_15081, class_3419.field_15248, 1.0f, 0.7f)
            // Shown through the config's feedback helper.
            CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§9Shield§7] §cShattered!"))
        }

        // Last broadcast shield state per player, so updates are only sent on change.
        private val lastShieldBroadcast = mutableMapOf<UUID, Pair<Boolean, Double>>() // active, radius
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
            // Per-world dome tick. Inactive domes lose their billboard; an active dome switches
            // off when neither hand holds the staff. Otherwise living entities inside are pushed
            // outward with a small lift, other owners' projectiles inside are reflected, and an
            // attribute billboard follows the player. Finally each dome is broadcast when its
            // active flag or radius changed, plus every 20 ticks while active.
            shieldDomes.forEach { (playerUUID, domeData) ->
                if (!domeData.active) {
                    shieldBillboards.remove(playerUUID)?.let { billboardSystem.removeBillboard(it) }
                    return@forEach
                }
                // Domes of players not in this world skip the effects, though the broadcast loop
                // below still covers them.
                val player = world.method_18470(playerUUID) ?: return@forEach
                val mainHand = player.method_6047()
                // The shield drops as soon as no command block staff is held
                if (StaffUtil.getItemInStaff(mainHand) != class_1802.field_8866 &&
                    StaffUtil.getItemInStaff(player.method_6079()) != class_1802.field_8866) {
                    domeData.active = false
                    setShieldActive(playerUUID, false)
                    shieldBillboards.remove(playerUUID)?.let { billboardSystem.removeBillboard(it) }
                    world.method_8396(null, player.method_24515(), class_3417.field_19344, class_3419.field_15248, 1.0f, 0.8f)
                    player.method_7353(class_2561.method_43470("§7[§9Shield§7] §cDeactivated (staff put away)"), true)
                    return@forEach
                }
                val radius = domeData.radius
                val origin = player.method_19538()
                // The cubic box is trimmed to the sphere by the distance checks below.
                val sphereBox = class_238(origin, origin).method_1014(radius)

                // Push living entities out of the dome
                val inside = world.method_8333(
                    player,
                    sphereBox
                ) { it is class_1309 }

                inside.forEach { entity ->
                    val dir = entity.method_19538().method_1020(origin)
                    // With radius 3 and an entity 2 blocks to the east, outward is (1, 0, 0), so
                    // it gets 0.6 east and 0.15 up each tick until it is 3 away; an entity
                    // straight above or below is pushed along +x.
                    if (dir.method_1033() >= radius) return@forEach
                    val flat = class_243(dir.field_1352, 0.0, dir.field_1350)
                    val outward = if (flat.method_1033() < 0.0001) class_243(1.0, 0.0, 0.0) else flat.method_1029()
                    val pushStrength = 0.6
                    entity.method_5762(outward.field_1352 * pushStrength, 0.15, outward.field_1350 * pushStrength)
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
                    val normal = if (len < 0.0001) class_243(0.0, 1.0, 0.0) else outward.method_1021(1.0 / len)
                    // Reflected speed is the projectile's speed kept within 0.5..2.0, so a
                    // 3.2-speed arrow leaves at 2.0, and gravity is restored.
                    val outSpeed = proj.method_18798().method_1033().coerceIn(0.5, 2.0)
                    val out = normal.method_1021(outSpeed)
                    proj.method_5875(false)
                    proj.method_18799(out)
                    proj.field_6037 = true
                    // Persistent projectiles are re-aimed along the new direction as well
                    (proj as? class_1665)?.method_7485(out.field_1352, out.field_1351, out.field_1350, outSpeed.toFloat(), 0f)
                    world.method_14199(class_2398.field_11205, curPos.field_1352, curPos.field_1351, curPos.field_1350, 8, 0.1, 0.1, 0.1, 0.15)
                    world.method_14199(class_2398.field_11207, curPos.field_1352, curPos.field_1351, curPos.field_1350, 3, 0.05, 0.05, 0.05, 0.02)
                    world.method_8396(null, proj.method_24515(), class_3417.field_15151, class_3419.field_15248, 0.5f, 1.6f)
                }

                // The billboard floats 2.5 radii up, e.g. 10 blocks for radius 4.
                val offset = class_243(0.0, radius * 2.5, 0.0)

                // The text shows the diameter with no decimals, e.g. radius 2.5 shows 5.
                val attributeCommand = "\u00A77attribute \u00A7b@s \u00A7egeneric.shield_size \u00A77base set \u00A7a${"%.0f".format(radius * 2)}"

                val existing = shieldBillboards[playerUUID]
                if (existing == null) {
                    shieldBillboards[playerUUID] = billboardSystem.createBillboard(world, player, attributeCommand, offset)
                } else {
                    billboardSystem.setBillboardOffset(existing, offset)
                    billboardSystem.updateBillboardText(existing, world, attributeCommand)
                }
            }

            // Server→client sync of the shield state: sent on change, plus a
            // 20-tick heartbeat while the shield is active.
            val server = world.method_8503()
            // Walks every dome, whatever world its player is in.
            for ((uuid, data) in shieldDomes) {
                val last = lastShieldBroadcast[uuid]
                val changed = last == null || last.first != data.active || last.second != data.radius
                val heartbeat = data.active && world.method_8510() % 20L == 0L
                if (!changed && !heartbeat) continue
                lastShieldBroadcast[uuid] = data.active to data.radius
                val packet = ShieldStateS2CPacket(
                    playerUuid = uuid,
                    active = data.active,
                    radius = data.radius,
                    color = getShieldVisualColor(uuid),
                    wobble = getShieldVisualWobble(uuid)
                )
                packet.broadcast(server)
            }
        }

        /**
         * The colour keeps its low 24 bits, so 0xFF112233 becomes 0x112233; wobble is kept within
         * 0..3.
         */
        fun setShieldVisuals(uuid: UUID, color: Int, wobble: Double) {
            shieldVisualColor[uuid] = color and 0xFFFFFF
            shieldVisualWobble[uuid] = wobble.coerceIn(0.0, 3.0)
        }

        /**
         * Without a per-player value the config defaults apply.
         */
        fun getShieldVisualColor(uuid: UUID): Int = shieldVisualColor[uuid] ?: CommandBlockConfig.shieldColor
        fun getShieldVisualWobble(uuid: UUID): Double = shieldVisualWobble[uuid] ?: CommandBlockConfig.shieldWobble

        // ── Beam distance ──────────────────────────────────────────────────────

        /** Default beam distance from the config, clamped to 2-15 blocks. */
        private fun getDefaultBeamDistance(): Double =
            CommandBlockConfig.defaultBeamDistance.coerceIn(minBeamDistance, maxBeamDistance)

        /**
         * Each axis changes only when its delta is non-zero and stays within 1..10, e.g. X at 9
         * with +3 becomes 10.
         */
        fun adjustPlacementScale(playerUuid: UUID, deltaX: Int, deltaY: Int, deltaZ: Int) {
            if (deltaX != 0) {
                val currentX = placementScalesX.getOrPut(playerUuid) { DEFAULT_SCALE }
                placementScalesX[playerUuid] = (currentX + deltaX).coerceIn(MIN_SCALE, MAX_SCALE)
            }
            if (deltaY != 0) {
                val currentY = placementScalesY.getOrPut(playerUuid) { DEFAULT_SCALE }
                placementScalesY[playerUuid] = (currentY + deltaY).coerceIn(MIN_SCALE, MAX_SCALE)
            }
            if (deltaZ != 0) {
                val currentZ = placementScalesZ.getOrPut(playerUuid) { DEFAULT_SCALE }
                placementScalesZ[playerUuid] = (currentZ + deltaZ).coerceIn(MIN_SCALE, MAX_SCALE)
            }
        }

        /**
         * Unset axes read as 1.
         */
        fun getPlacementScale(playerUuid: UUID): Triple<Int, Int, Int> {
            return Triple(
                placementScalesX[playerUuid] ?: DEFAULT_SCALE,
                placementScalesY[playerUuid] ?: DEFAULT_SCALE,
                placementScalesZ[playerUuid] ?: DEFAULT_SCALE
            )
        }

        /**
         * Starts from the config default when unset and stays within 2..15, e.g. 14 + 2 gives 15.
         */
        fun adjustBeamDistance(playerUUID: UUID, delta: Double) {
            val currentDistance = beamDistances.getOrPut(playerUUID) { getDefaultBeamDistance() }
            val newDistance = (currentDistance + delta).coerceIn(minBeamDistance, maxBeamDistance)
            beamDistances[playerUUID] = newDistance
        }

        /**
         * The first read stores the default for the player.
         */
        fun getBeamDistance(playerUUID: UUID): Double {
            return beamDistances.getOrPut(playerUUID) { getDefaultBeamDistance() }
        }

        /**
         * Starts at 1.0 and stays within 0.3..2.5, e.g. 2.4 + 0.5 gives 2.5.
         */
        fun adjustProjectileThrow(playerUUID: UUID, delta: Double) {
            val cur = projectileThrow.getOrPut(playerUUID) { 1.0 }
            projectileThrow[playerUUID] = (cur + delta).coerceIn(MIN_PROJECTILE_THROW, MAX_PROJECTILE_THROW)
        }

        fun getProjectileThrow(playerUUID: UUID): Double {
            return projectileThrow.getOrPut(playerUUID) { 1.0 }
        }

        /**
         * mod keeps each angle within 0..359 for negative steps too: 0 with delta -1 gives -90 mod
         * 360 = 270.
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
            placementBlocks[playerUuid] = block.method_7972()
        }

        fun getPlacementBlock(playerUuid: UUID): class_1799? {
            return placementBlocks[playerUuid]
        }

        // ── Electrification ───────────────────────────────────────────────────

        fun electrifyBlock(pos: class_2338, world: class_3218) {
            // Records the world tick; marking again resets it. Entries are keyed by position only,
            // without a world.
            electrifiedBlocks[pos] = world.method_8510()
        }

        fun isBlockElectrified(pos: class_2338): Boolean {
            return electrifiedBlocks.containsKey(pos)
        }

        fun tickElectrifiedBlocks(world: class_3218) {
            if (electrifiedBlocks.isEmpty()) return
            // Drop entries whose block is gone (air in every world, since entries hold no world)
            electrifiedBlocks.entries.removeIf { e -> world.method_8503().method_3738().all { it.method_22347(e.key) } }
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
            electrifiedEntities.add(entityUUID)
        }

        fun isEntityElectrified(entityUUID: UUID): Boolean {
            return electrifiedEntities.contains(entityUUID)
        }

        /**
         * Electrifies an entity by network id. It is refused when ability 2 is disabled, when no
         * living entity has that id in the player's world, when the target is the player, dead or
         * method_7325, or when method_5858 exceeds 64. Tracking or the tag already counts as
         * electrified. Non-players lose gravity and mobs their AI; every target's velocity is
         * zeroed.
         */
        fun electrifyEntityFromPacket(player: class_3222, entityId: Int) {
            if (isAbilityDisabled(2)) {
                player.method_7353(class_2561.method_43470("§7[§eElectrify§7] §cDisabled on this server."), true); return
            }
            val world = player.method_51469()
            val target = world.method_8469(entityId) as? class_1309 ?: run {
                player.method_7353(class_2561.method_43470("§7[§eElectrify§7] §cNo entity in your aim."), true); return
            }
            if (target === player || !target.method_5805() || target.method_7325()) return
            if (player.method_5858(target) > 64.0) {
                player.method_7353(class_2561.method_43470("§7[§eElectrify§7] §cToo far away."), true); return
            }
            val uuid = target.method_5667()

            if (isEntityElectrified(uuid) || target.method_5752().contains("avm_cb_electrified")) {
                player.method_7353(class_2561.method_43470("§7[§eElectrify§7] §eAlready electrified"), true)
                return
            }

            electrifyEntity(uuid)
            target.method_5780("avm_cb_electrified")

            if (target !is class_1657) {
                target.method_5875(true)
                if (target is class_1308) target.method_5977(true)
            }
            target.method_18799(class_243.field_1353)
            target.field_6037 = true

            val center = target.method_19538().method_1031(0.0, target.method_17682() / 2.0, 0.0)
            world.method_14199(class_2398.field_29644, center.field_1352, center.field_1351, center.field_1350, 28, 0.35, 0.5, 0.35, 0.12)
            world.method_14199(class_2398.field_11207, center.field_1352, center.field_1351, center.field_1350, 6, 0.25, 0.4, 0.25, 0.02)
            world.method_8396(null, target.method_24515(),
                class_3417.field_14940, class_3419.field_15248, 0.6f, 1.5f)

            player.method_7353(class_2561.method_43470("§7[§eElectrify§7] §aElectrified §f${target.method_5477().string}"), true)
            // The visuals need an instance, and any failure in them is ignored.
            runCatching { instance?.applyEntityElectrifyVisuals(player, target) }
        }

        /**
         * Either the tracking set or the tag is enough to proceed; removeElectrifiedEntity then
         * clears both and restores gravity and AI.
         */
        fun unelectrifyEntityFromPacket(player: class_3222, entityId: Int) {
            val world = player.method_51469()
            val target = world.method_8469(entityId) as? class_1309 ?: run {
                player.method_7353(class_2561.method_43470("§7[§eElectrify§7] §cNo entity in your aim."), true); return
            }
            val uuid = target.method_5667()
            if (!isEntityElectrified(uuid) && !target.method_5752().contains("avm_cb_electrified")) {
                player.method_7353(class_2561.method_43470("§7[§eElectrify§7] §cThat isn't electrified."), true)
                return
            }
            removeElectrifiedEntity(uuid, world)
            target.method_5738("avm_cb_electrified")
            val center = target.method_19538().method_1031(0.0, target.method_17682() / 2.0, 0.0)
            world.method_14199(class_2398.field_11251, center.field_1352, center.field_1351, center.field_1350, 18, 0.3, 0.4, 0.3, 0.05)
            world.method_8396(null, target.method_24515(),
                class_3417.field_15102, class_3419.field_15248, 0.6f, 1.2f)
            player.method_7353(class_2561.method_43470("§7[§eElectrify§7] §aUn-electrified §f${target.method_5477().string}"), true)
        }

        /**
         * Without a world only the tracking entry goes. With one, the entity in that world also
         * regains gravity, loses the tag, regains AI if it's a mob, and a player loses the two
         * effects applied in tickElectrifiedEntities.
         */
        fun removeElectrifiedEntity(entityUUID: UUID, world: class_3218? = null) {
            electrifiedEntities.remove(entityUUID)
            if (world != null) {
                (world.method_14190(entityUUID) as? class_1309)?.also { e ->
                    e.method_5875(false)
                    e.method_5738("avm_cb_electrified")
                    if (e is class_1308) e.method_5977(false)
                    // Clear the status effects applied to electrified players
                    if (e is class_1657) {
                        e.method_6016(class_1294.field_5909)
                        e.method_6016(class_1294.field_5901)
                    }
                }
            }
        }
        fun getElectrifiedEntityCount(): Int = electrifiedEntities.size

        /**
         * Knocks the player away from the block centre by 0.5 times the horizontal part of the
         * direction, plus 0.3 up, and deals 1 damage from method_48831.
         */
        fun onElectrifiedBlockHit(player: class_3222, pos: class_2338) {
            val world = player.method_51469()
            val blockCenter = class_243.method_24953(pos)
            val playerPos = player.method_19538()
            val direction = playerPos.method_1020(blockCenter).method_1029()
            player.method_5762(direction.field_1352 * 0.5, 0.3, direction.field_1350 * 0.5)
            player.field_6037 = true
            player.method_5643(world.method_48963().method_48831(), 1.0f)
            world.method_14199(class_2398.field_29644,
                pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                20, 0.5, 0.5, 0.5, 0.2)
            world.method_8396(null, pos, class_3417.field_14940,
                class_3419.field_15248, 1.0f, 1.5f)
        }

        /**
         * Every 40 ticks any living entity in this world carrying the tag but missing from the set
         * is tracked again. Each tracked entity is then handled every tick: players keep gravity
         * and get 10-tick effects with amplifiers 250 and 4, refreshed each tick; others are held
         * in place with zero velocity and no gravity, and mobs lose their AI.
         */
        fun tickElectrifiedEntities(world: class_3218) {
            // Re-add tagged entities into the tracking set periodically
            if (world.method_8510() % 40L == 0L) {
                for (e in world.method_27909()) {
                    if (e is class_1309 && e.method_5805() && e.method_5752().contains("avm_cb_electrified")) {
                        val uuid = e.method_5667()
                        if (!isEntityElectrified(uuid)) electrifyEntity(uuid)
                    }
                }
            }

            for (entityUUID in electrifiedEntities.toSet()) {
                val entity = world.method_14190(entityUUID) as? class_1309
                // An entity that sits in another world is left to that world's tick; one missing
                // from every world or dead is untracked here.
                if (entity == null && world.method_8503().method_3738().any { it.method_14190(entityUUID) != null }) continue
                if (entity == null || !entity.method_5805()) {
                    removeElectrifiedEntity(entityUUID, world)
                    continue
                }

                if (entity is class_1657) {
                    // Players keep gravity.
                    entity.method_5875(false)
                    // Apply short status effects while electrified
                    entity.method_6092(class_1293(class_1294.field_5909, 10, 250, false, false, false))
                    entity.method_6092(class_1293(class_1294.field_5901, 10, 4, false, false, false))
                } else {
                    entity.method_18799(class_243.field_1353)
                    entity.field_6037 = true
                    entity.field_6017 = 0f
                    entity.method_5875(true)
                    // Snap to current position
                    entity.method_33574(entity.method_19538())
                    if (entity is class_1308) entity.method_5977(true)
                }

                val center = entity.method_19538().method_1031(0.0, entity.method_17682() / 2.0, 0.0)
                world.method_14199(class_2398.field_29644, center.field_1352, center.field_1351, center.field_1350, 3, 0.3, 0.3, 0.3, 0.08)
                if (world.method_8510() % 3L == 0L) {
                    world.method_14199(class_2398.field_11207, center.field_1352, center.field_1351, center.field_1350, 1, 0.2, 0.2, 0.2, 0.02)
                }
            }
        }

        /**
         * Same rule as findEntityInBeam along the given segment: the smallest projection among
         * entities within 2 blocks of the line, with a box grown by 2 and method_7325 entities
         * excluded.
         */
        private fun findEntityInElectrifyBeam(
            world: class_3218,
            user: class_3222,
            start: class_243,
            end: class_243
        ): class_1309? {
            val direction = end.method_1020(start).method_1029()
            val distance = start.method_1022(end)
            val box = class_238(start, end).method_1014(2.0)
            val entities = world.method_8390(class_1309::class.java, box) {
                it != user && !it.method_7325() && it.method_5805()
            }
            // Pick the single closest qualifying entity along the beam
            var closestEntity: class_1309? = null
            var closestDistance = Double.MAX_VALUE
            for (entity in entities) {
                val entityPos = entity.method_19538().method_1031(0.0, entity.method_17682() / 2.0, 0.0)
                val toEntity = entityPos.method_1020(start)
                val projection = toEntity.method_1026(direction)
                if (projection < 0 || projection > distance) continue
                val closestPoint = start.method_1019(direction.method_1021(projection))
                val distanceToBeam = entityPos.method_1022(closestPoint)
                if (distanceToBeam < 2.0 && projection < closestDistance) {
                    closestDistance = projection
                    closestEntity = entity
                }
            }
            return closestEntity
        }

        /**
         * True for an untagged, unreleased projectile whose velocity's method_1027 is below 0.02.
         */
        private fun isFreeProjectile(proj: class_1676): Boolean {
            return !proj.method_5752().contains("controlled")
                    && !proj.method_5752().contains("cb_released")
                    && proj.method_18798().method_1027() < 0.02
        }

        /**
         * Tagged and not the loaded entity.
         */
        private fun isOtherControlledEntity(loadedId: UUID, entity: class_1297): Boolean {
            return entity.method_5752().contains("controlled") && entity.method_5667() != loadedId
        }

        private fun isControlledEntityCheck(entity: class_1297): Boolean {
            return entity.method_5752().contains("controlled")
        }

        private fun shootSelectionMatch(sel: ControlSelection, entity: class_1297): Boolean {
            return entity.method_5752().contains("controlled") && matchesSelection(entity, sel)
        }

        private fun loadSelectionMatch(sel: ControlSelection, entity: class_1297): Boolean {
            return entity.method_5752().contains("controlled") && matchesSelection(entity, sel)
        }

        /**
         * A true result both removes the billboard and lets removeIf drop the entry; an expiry of
         * 1200 is removed on the first tick at 1200 or later.
         */
        private fun removeExpiredBillboard(world: class_3218, entry: Map.Entry<UUID, Long>): Boolean {
            val (billboardId, endTime) = entry
            if (world.method_8510() >= endTime) {
                billboardSystem.removeBillboard(billboardId)
                return true
            }
            return false
        }

        private fun isLivingEntity(entity: class_1297): Boolean {
            return entity is class_1309
        }

        /**
         * Owned by someone else, untagged, with a velocity method_1027 above 0.02.
         */
        private fun isForeignUncontrolledProjectile(playerUUID: UUID, proj: class_1676): Boolean {
            return proj.method_24921()?.method_5667() != playerUUID &&
                    !proj.method_5752().contains("controlled") &&
                    proj.method_18798().method_1027() > 0.02
        }

        /**
         * Expired after ELECTRIFIED_DURATION_TICKS (600): marked at tick 100, it counts as expired
         * from tick 701.
         */
        private fun isElectrifiedBlockExpired(world: class_3218, entry: Map.Entry<class_2338, Long>): Boolean {
            return world.method_8510() - entry.value > ELECTRIFIED_DURATION_TICKS
        }

        /**
         * billboardId is mutable because handleControlledEntityTick recreates the billboard every
         * 5 ticks.
         */
        data class ControlledEntityData(
            val entityUUID: UUID,
            val entityType: class_1299<*>,
            var billboardId: UUID
        )

        /**
         * pos is mutable because tickStaffLights moves the light with the tip.
         */
        private data class StaffLight(var pos: class_2338, val level: Int)

        /**
         * time is a world tick, compared in getKnownStaffTip.
         */
        private data class KnownTip(val pos: class_243, val time: Long)

        /**
         * One per active shaper session. growHeight and lastGrowTick pace the wall, and
         * baseColumns is set only for sessions started as WALL. stairAnchor and stairFacing are
         * fixed on the first stairs tick, and stairPlaced lists the cells the stairs hold, so
         * retraction touches only those.
         */
        private class ShaperBuild(
            val blockType: class_2248,
            val origin: class_2338,
            val facing: class_2350,
            val blocks: MutableList<class_2338> = mutableListOf(),
            var growHeight: Int = 0,
            var lastGrowTick: Long = 0L,

            var baseColumns: List<class_2338>? = null,
            var stairAnchor: class_2338? = null,
            var stairFacing: class_2350? = null,
            val stairPlaced: MutableSet<class_2338> = mutableSetOf()
        )

        // Shield dome state: radius, active flag, and remaining / maximum durability
        data class ShieldDomeData(
            var radius: Double,
            var active: Boolean,
            var durabilityLeft: Double = 0.0,
            var maxDurability: Double = 0.0
        )
    }
}
