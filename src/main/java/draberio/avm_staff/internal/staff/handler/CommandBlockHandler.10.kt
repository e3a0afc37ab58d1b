package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1747
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_3218
import net.minecraft.class_3222
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.internal.networking.s2c.play.ControlPoolTypesS2CPacket
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape

/**
 * Per-player state is keyed by player UUID and kept in the companion object, so it is shared
 * across all handler instances and lasts until forgetPlayer or clearStaffStateForPlayer removes
 * it.
 */
class CommandBlockHandler : StaffHandler() {
    /**
     * Maps a player UUID to the UUID of the entity that player holds in a beam; isBeamHeld checks
     * the values, so one entity counts as held while any player holds it.
     */
    private val heldEntities: MutableMap<UUID, UUID> = HashMap()

    companion object {
        // Companion functions that need instance state forward through this reference and do
        // nothing while it is null.
        private var instance: CommandBlockHandler? = null
        private val beamModes: MutableMap<UUID, BeamMode> = mutableMapOf()
        private val selectedProjectileTypes: MutableMap<UUID, ProjectileType> = mutableMapOf()
        private val controlModeActive: MutableSet<UUID> = mutableSetOf()
        private val controlSelectionIndex: MutableMap<UUID, Int> = mutableMapOf()
        private val lastControlPoolMask: MutableMap<UUID, Int> = mutableMapOf()
        private val loadedControlled: MutableMap<UUID, UUID> = mutableMapOf()
        private val controlBillboards: MutableMap<UUID, UUID> = mutableMapOf()
        private val controlCmdText: MutableMap<UUID, String> = mutableMapOf()
        private val selectedBlocks: MutableMap<UUID, class_1747> = mutableMapOf()
        private val favoriteBlocks: MutableMap<UUID, MutableSet<class_1747>> = mutableMapOf()
        private val lastBeamDistances: MutableMap<UUID, Float> = mutableMapOf()
        private val lastBeamHeights: MutableMap<UUID, Float> = mutableMapOf()
        private val lastBeamPlayerPos: MutableMap<UUID, class_243> = mutableMapOf()
        private val lastBeamMoveSpeed: MutableMap<UUID, Float> = mutableMapOf()
        private val billboardSystem = GenericBillboardSystem()
        private val electrifyBillboards: MutableMap<UUID, UUID> = mutableMapOf()
        private val shieldBillboards: MutableMap<UUID, UUID> = mutableMapOf()
        private val placementModes: MutableMap<UUID, PlacementMode> = mutableMapOf()
        private val pushPullDepth: MutableMap<UUID, Int> = mutableMapOf()
        private val defenseWallTrackers: MutableMap<UUID, BlockTrackerData> = mutableMapOf()
        private val defenseWallFootprints: MutableMap<UUID, List<class_2338>> = mutableMapOf()
        private val defenseWallPush: MutableMap<UUID, Double> = mutableMapOf()
        private val defenseWallPushTarget: MutableMap<UUID, Double> = mutableMapOf()
        private val defenseWallReleased: MutableSet<UUID> = mutableSetOf()
        private val ridingStaff: MutableSet<UUID> = mutableSetOf()
        private val blockTrackerModes: MutableMap<UUID, BlockTrackerMode> = mutableMapOf()
        private val shaperShapes: MutableMap<UUID, ShaperShape> = mutableMapOf()
        private val shaperStairSteps: MutableMap<UUID, Int> = mutableMapOf()
        private val shaperBuilds: MutableMap<UUID, ShaperBuild> = mutableMapOf()
        private val fillPos1: MutableMap<UUID, class_2338> = mutableMapOf()
        private val fillPreviewBillboards: MutableMap<UUID, UUID> = mutableMapOf()
        private val fillRemoveMode: MutableSet<UUID> = mutableSetOf()
        private val advancedControlEnabled: MutableMap<UUID, Boolean> = mutableMapOf()
        private val projectileTypes: MutableMap<UUID, Int> = mutableMapOf()
        private val lastProjectileLaunch: MutableMap<UUID, Long> = mutableMapOf()
        private val shieldDomes: MutableMap<UUID, ShieldDomeData> = mutableMapOf()
        private val beamDistances: MutableMap<UUID, Double> = mutableMapOf()
        private val placementBlocks: MutableMap<UUID, class_1799> = mutableMapOf()
        private val placementScalesX: MutableMap<UUID, Int> = mutableMapOf()
        private val placementScalesY: MutableMap<UUID, Int> = mutableMapOf()
        private val placementScalesZ: MutableMap<UUID, Int> = mutableMapOf()
        private val projectileThrow: MutableMap<UUID, Double> = mutableMapOf()
        private val placementRotations: MutableMap<UUID, Triple<Int, Int, Int>> = mutableMapOf()

        fun getBeamMode(playerUuid: UUID): BeamMode {
            // A player with no recorded mode is stored as HOLD on first read, so the map gains an
            // entry even from a plain query.
            return beamModes.getOrPut(playerUuid) { BeamMode.HOLD }
        }

        fun cycleBeamMode(playerUuid: UUID): BeamMode {
            // Only two modes are cycled: HOLD becomes BOUND, and any other value becomes HOLD.
            val next = if (getBeamMode(playerUuid) == BeamMode.HOLD) BeamMode.BOUND else BeamMode.HOLD
            beamModes[playerUuid] = next
            return next
        }

        fun tickToggleBeams(world: class_3218) {
            instance?.tickToggleBeamsInternal(world)
        }

        fun setSelectedProjectileType(playerUuid: UUID, type: ProjectileType) {
            selectedProjectileTypes[playerUuid] = type
        }

        fun getSelectedProjectileType(playerUuid: UUID): ProjectileType {
            // Unlike getBeamMode, this read stores nothing; players with no choice get ARROW.
            return selectedProjectileTypes[playerUuid] ?: ProjectileType.ARROW
        }

        fun isControlModeActive(playerUuid: UUID): Boolean {
            return controlModeActive.contains(playerUuid)
        }

        fun setControlModeActive(player: class_3222, active: Boolean) {
            if (active) {
                controlModeActive.add(player.method_5667())
            } else {
                (player.method_37908() as? class_3218)?.let { deactivateControlMode(player, it) }
            }
        }

        private fun deactivateControlMode(player: class_3222, world: class_3218) {
            controlModeActive.remove(player.method_5667())
            loadedControlled.remove(player.method_5667())
            controlCmdText.remove(player.method_5667())
            controlBillboards.remove(player.method_5667())?.let { billboardSystem.removeBillboard(it) }
            // Reset the client's pool-type display only if a mask had been sent before
            if (lastControlPoolMask.remove(player.method_5667()) != null) {
                ControlPoolTypesS2CPacket(0).sendTo(player)
            }
            // Runs after the per-player control entries are removed, so the release sees no loaded
            // controlled entity or command text for this player.
            releaseControlledPool(world, player)
        }

        fun getControlSelectionIndex(playerUuid: UUID): Int {
            // Defaults to 0 without storing, so a missing entry and an explicit 0 read the same.
            return controlSelectionIndex[playerUuid] ?: 0
        }

        fun setControlSelectionIndex(playerUuid: UUID, index: Int) {
            controlSelectionIndex[playerUuid] = index
        }

        fun toggleBoundBeam(player: class_3222) {
            // Ability 1 or the "beam.bound" tree node being disabled blocks the toggle both ways,
            // so an active bound beam cannot be switched off here while either is disabled.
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
            // A controller counts only if that player is present in this world; players active in
            // another world are ignored.
            return controlModeActive.any { world.method_18470(it) != null }
        }

        fun heldCommandStaff(player: class_3222): class_1799? {
            // The main hand is checked first, so when both hands hold a command staff the
            // main-hand stack is returned.
            return if (class_1802.field_8866 == StaffUtil.getItemInStaff(player.method_6047()))
                player.method_6047()
            else if (class_1802.field_8866 == StaffUtil.getItemInStaff(player.method_6079()))
                player.method_6079()
            else null
        }

        fun heldStaffAbility(player: class_3222): Int? {
            // A staff without a stored selection reports ability 1, the default passed to the
            // component read; null means no command staff is held.
            return heldCommandStaff(player)?.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1))?.selectedAbility
        }

        @JvmOverloads
        fun clearStaffStateForPlayer(player: class_3222, world: class_3218 = player.method_51469()) {
            val uuid = player.method_5667()
            // The dome is marked inactive but kept in the map, so its data stays available if the
            // shield is raised again.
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

        // Drops stored preferences and remaining per-player entries without touching the world;
        // the only cleanup beyond the maps is removing the electrify and fill-preview billboards.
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
        }
    }
}
