package draberio.avm_staff.internal.staff.handler

import java.util.UUID

import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1271
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_3218
import net.minecraft.class_3222
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import opekope2.avm_staff.util.StatUtil

import draberio.avm_staff.commandblock.ClientPlacementState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.ImmersiveBeamGrabHandler
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode

class CommandBlockHandler : StaffHandler() {

    companion object {
        private val lastBeamDistances: MutableMap<UUID, Float> = LinkedHashMap()
        private val lastBeamHeights: MutableMap<UUID, Float> = LinkedHashMap()
        private val lastBeamPlayerPos: MutableMap<UUID, class_243> = LinkedHashMap()
        private val lastBeamMoveSpeed: MutableMap<UUID, Float> = LinkedHashMap()

        private val billboardHandler = ImmersiveBeamGrabHandler()

        // Player UUID -> distance at which the grabbed entity is held
        private val beamDistances: MutableMap<UUID, Double> = LinkedHashMap()
    }
    private val heldEntities: MutableMap<UUID, UUID> = LinkedHashMap()
    private val beamGrabCooldown: MutableMap<UUID, Long> = LinkedHashMap()
    private val toggleBound: MutableSet<UUID> = LinkedHashSet()
    private val lastPaintPos: MutableMap<UUID, class_2338> = LinkedHashMap()

    override fun use(staffStack: class_1799, world: class_1937, user: class_1309, hand: class_1268): class_1271<class_1799> {
        // Only main-hand use triggers abilities.
        if (hand == class_1268.field_5810) return class_1271.method_22430(staffStack)
        // On the client only ability 3 with the block tracker, or single block while sneaking,
        // starts using the item, so the client use animation matches the server; the client always
        // reports success.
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
        // Everything below needs a server player; other living entities fail the use.
        if (user !is net.minecraft.class_3222) {
            return class_1271.method_22430(staffStack)
        }
        val uuid = user.method_5667()

        // Riding blocks every ability before the selected one is even read.
        if (abilitiesBlockedByRiding(uuid)) {
            return class_1271.method_22430(staffStack)
        }

        // A stack with no selected ability defaults to ability 1.
        val ability = staffStack
            .method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1))
            .selectedAbility
        // The disabled-ability check comes before the disabled-mode check, so a disabled ability
        // shows only the ability message.
        if (isAbilityDisabled(ability)) {
            user.method_7353(
                net.minecraft.class_2561.method_43470("§7[§6Staff§7] §cThat ability is disabled on this server."), true
            )
            return class_1271.method_22430(staffStack)
        }
        if (disabledModeForUse(user, ability) != null) {
            user.method_7353(
                net.minecraft.class_2561.method_43470("§7[§6Staff§7] §cThat mode is disabled on this server."), true
            )
            return class_1271.method_22430(staffStack)
        }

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
                        // Sneaking in shaper mode only cycles the shape and plays a cue; it does
                        // not start tracking.
                        if (getBlockTrackerMode(uuid) == BlockTrackerMode.SHAPER && user.method_5715()) {
                            val next = cycleShaperShape(uuid)
                            user.method_7353(
                                net.minecraft.class_2561.method_43470(
                                    "§7[§dShaper§7] Shape: §f${next.displayName}"
                                ),
                                true
                            )
                            world.method_8396(null, user.method_24515(), ModSounds.BEAM_START, net.minecraft.class_3419.field_15248, 0.5f, 1.4f)
                            return class_1271.method_22427(staffStack)
                        }

                        user.method_6019(hand)
                        val modeLabel = if (getBlockTrackerMode(uuid) == BlockTrackerMode.SHAPER)
                            "§dShaper §7(§f${getShaperShape(uuid).displayName}§7)"
                        else
                            "§e${getBlockTrackerMode(uuid).displayName.string}"
                        user.method_7353(
                            net.minecraft.class_2561.method_43470("§7[§eBlock Tracker§7] $modeLabel §aActivated"),
                            true
                        )
                        class_1271.method_22428(staffStack)
                    }

                    PlacementMode.SINGLE_BLOCK -> {
                        // Clearing the last painted position lets this click paint even on the
                        // same block as the previous stroke.
                        lastPaintPos.remove(user.method_5667())
                        paintSingleBlock(world as class_3218, user, true)
                        // Sneaking keeps the item in use after the first block so painting can
                        // continue.
                        if (user.method_5715()) {
                            user.method_6019(hand)
                        }
                        class_1271.method_22428(staffStack)
                    }

                    PlacementMode.FILL -> {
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

        // Ability 4 does nothing while control mode is already active, uses advanced control when
        // enabled, and otherwise launches a held projectile.
        if (ability == 4) {
            if (isControlModeActive(user.method_5667())) {
                return class_1271.method_22427(staffStack)
            }
            if (isAdvancedControlEnabled(user.method_5667())) {
                return handleControlledEntityStart(staffStack, world, user, hand)
            }
            // Otherwise launch a held projectile.
            launchProjectile(user, true)
            user.method_6019(hand)
            return class_1271.method_22428(staffStack)
        }

        if (ability == 5) {
            return handleShieldToggle(user)
        }

        // A second use while holding an entity releases it instead of grabbing again, so the same
        // use toggles grab and release.
        if (heldEntities.containsKey(playerUUID)) {
            val entityUUID = heldEntities[playerUUID]
            if (entityUUID != null) {
                val entity = findEntityByUUID(world, entityUUID)
                if (entity != null)
                    billboardHandler.releaseGrab(entity)
                // Releasing clears every per-player beam map so a later grab starts with no stale
                // distance, height, position or speed.
                user.method_6075()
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

        val time = world.method_8510()
        // Grabs are blocked until the world time reaches the stored cooldown tick; players with no
        // entry use 0, so they are never blocked.
        if (time < (beamGrabCooldown[playerUUID] ?: 0L)) {
            return class_1271.method_22431(staffStack)
        }

        val targetEntity = findEntityInBeam(world, user)

        if (targetEntity != null) {
            val mode = getBeamMode(playerUUID)
            // The held entity is recorded before the grab starts, so a following use takes the
            // release path.
            heldEntities[playerUUID] = targetEntity.method_5667()

            // When grabs do not pull toward the player, the entity is held at its current distance
            // from the staff tip, clamped to 2..15 blocks; an entity 20 blocks away is held at 15,
            // one at 1 block is held at 2.
            if (!CommandBlockConfig.beamGrabPullsToYou) {
                val grabDist = getStaffTipPosition(user)
                    .method_1022(targetEntity.method_19538())
                    .coerceIn(2.0, 15.0)
                beamDistances[playerUUID] = grabDist
            }

            broadcastBeamState(world, playerUUID, targetEntity.method_5628())
            billboardHandler.startGrab(user, world, targetEntity, mode)

            // Pitch varies between 0.9 and 1.1 so repeated grabs do not sound identical.
            val randomPitch = 0.9f + (Math.random() * 0.2f).toFloat()
            world.method_8396(null, user.method_24515(), ModSounds.BEAM_START, net.minecraft.class_3419.field_15248, 1.0f, randomPitch)
            user.method_7353(
                net.minecraft.class_2561.method_43470("§7[§bBeam§7] Grabbed: §f${targetEntity.method_5477().string}"),
                true
            )

            // The staff is assumed to hold an item here; the non-null assertion throws if it is
            // empty, after the grab has already been recorded and started.
            StatUtil.incrementStaffItemUseStat(user, StaffUtil.getItemInStaff(staffStack)!!)

            // In bound mode the player is added to the toggle set and the use is consumed; both
            // modes keep using the item.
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

}
