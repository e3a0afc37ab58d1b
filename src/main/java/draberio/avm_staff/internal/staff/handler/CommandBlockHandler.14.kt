package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1269
import net.minecraft.class_1320
import net.minecraft.class_1322
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_239
import net.minecraft.class_2390
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_3959
import net.minecraft.class_5134
import net.minecraft.class_6880
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import org.joml.Vector3f
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape

class CommandBlockHandler : StaffHandler() {

    companion object {

        /* ------------------------------------------------------------------ */
        /*  State Maps — Placement & Block Trackers                            */
        /* ------------------------------------------------------------------ */

        private val billboardSystem      = GenericBillboardSystem()
        private val placementModes       = mutableMapOf<UUID, PlacementMode>()
        private val pushPullDepth        = mutableMapOf<UUID, Int>()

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

        /** First corner of the Fill region per player. */
        private val fillPos1             = mutableMapOf<UUID, class_2338>()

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
            val keys = ArrayList<String>(2)
            // Abilities other than 1, 3 and 4 add no keys, so they can never be reported as
            // disabled.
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
                            // The lowercased enum name is part of the tree key, so renaming a
                            // ShaperShape constant changes which key it matches.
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
                    // A custom projectile is checked under the single "custom" key instead of its
                    // projectile type key.
                    if (getCustomProjectile(uuid) == null)
                        keys += "projectile.type." + getProjectileType(uuid).name.lowercase()
                    else keys += "projectile.type.custom"
                }
            }
            // Keys are checked in insertion order, so a disabled parent key such as
            // "placement.fill" is reported before its child "placement.fill.air".
            return keys.firstOrNull { tree.isDisabled(it) }
        }

        /**
         * Re-select a released defense wall: clear its released state and
         * frozen footprint, then show blue dust over its blocks and play the
         * beam sound. No-op if the wall isn't released.
         */
        fun reselectDefenseWall(uuid: UUID, world: class_3218) {
            // Released state is cleared before the effects; the tracker itself is kept, and its
            // blocks supply the particle positions.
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
            // The sound plays once at the first tracked block, not once per block; with no tracker
            // or no blocks, nothing is played.
            blocks?.firstOrNull()?.let { anchor ->
                world.method_8396(null, anchor, ModSounds.BEAM_START,
                    class_3419.field_15248, 0.7f, 1.3f)
            }
        }

        fun adjustShaperStairSteps(playerUuid: UUID, delta: Int) {
            // Clamped to 0..32 after adding delta, so large or repeated steps saturate; an unset
            // player counts as 0.
            shaperStairSteps[playerUuid] = ((shaperStairSteps[playerUuid] ?: 0) + delta).coerceIn(0, 32)
        }

        fun getShaperStairSteps(playerUuid: UUID): Int = shaperStairSteps[playerUuid] ?: 0

        /**
         * getOrPut stores the default, so the first read also records WALL for that player.
         */
        fun getShaperShape(playerUuid: UUID): ShaperShape =
            shaperShapes.getOrPut(playerUuid) { ShaperShape.WALL }

        fun cycleShaperShape(playerUuid: UUID): ShaperShape {
            val next = getShaperShape(playerUuid).next
            shaperShapes[playerUuid] = next
            return next
        }

        fun getPlacementMode(playerUuid: UUID): PlacementMode {
            // ATTACK_TRACKER is not a selectable mode; map it back to SINGLE_BLOCK.
            val m = placementModes.getOrPut(playerUuid) { PlacementMode.SINGLE_BLOCK }
            // A stored ATTACK_TRACKER stays in the map; only the value returned is mapped to
            // SINGLE_BLOCK.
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
                // Tracker submodes are walked in declaration order; only after the last one does
                // the cycle leave BLOCK_TRACKER, for example FLOOR_MAKER, then DEFENSE_WALL, then
                // SHAPER, then the next placement mode.
                if (bt.ordinal < BlockTrackerMode.values().lastIndex) {
                    blockTrackerModes[playerUuid] = BlockTrackerMode.values()[bt.ordinal + 1]
                    return PlacementMode.BLOCK_TRACKER
                }
            }
            val modes = PlacementMode.values()
            // Modulo wraps the last placement mode back to the first; the loop below skips
            // ATTACK_TRACKER, so the result is always a selectable mode.
            var nextIndex = (modes.indexOf(current) + 1) % modes.size
            // ATTACK_TRACKER must never appear in the cycle.
            while (modes[nextIndex] == PlacementMode.ATTACK_TRACKER) {
                nextIndex = (nextIndex + 1) % modes.size
            }
            val next = modes[nextIndex]
            setPlacementMode(playerUuid, next)
            // Entering Block Tracker always restarts at Floor Maker, whatever submode was left
            // from an earlier visit.
            if (next == PlacementMode.BLOCK_TRACKER) {
                blockTrackerModes[playerUuid] = BlockTrackerMode.FLOOR_MAKER
            }
            return next
        }

        fun getPlacementModeLabel(playerUuid: UUID): String {
            // A second getPlacementMode call in the else branch returns the same value, because
            // the first call has already stored the default.
            return when (getPlacementMode(playerUuid)) {
                PlacementMode.BLOCK_TRACKER ->
                    "Block Tracker (${getBlockTrackerMode(playerUuid).displayName.string})"
                else -> getPlacementMode(playerUuid).displayName
            }
        }

        fun getBlockTrackerMode(playerUuid: UUID): BlockTrackerMode =
            blockTrackerModes.getOrPut(playerUuid) { BlockTrackerMode.FLOOR_MAKER }

        fun cycleBlockTrackerMode(playerUuid: UUID, serverWorld: class_3218) {
            val currentMode = getBlockTrackerMode(playerUuid)
            val newMode = currentMode.next
            // The mode is stored even when the player is not in this world; only the action-bar
            // message is skipped.
            blockTrackerModes[playerUuid] = newMode

            val player = serverWorld.method_18470(playerUuid) ?: return
            player.method_7353(
                class_2561.method_43470("§7[§eBlock Tracker§7] Mode: " + newMode.displayName.string),
                true
            )
        }

        fun adjustPushPullDepth(playerUuid: UUID, delta: Int) {
            // Defaults to 5 and is clamped to 1..10, for example 5 + 7 gives 10 and 5 - 9 gives 1.
            val current = pushPullDepth.getOrPut(playerUuid) { 5 }
            pushPullDepth[playerUuid] = (current + delta).coerceIn(1, 10)
        }

        fun getPushPullDepth(playerUuid: UUID): Int =
            pushPullDepth.getOrPut(playerUuid) { 5 }

        /**
         * Billboards are ticked before the previews and reach, so the per-tick state is updated in
         * this fixed order.
         */
        fun tickPlacementSystems(world: class_3218) {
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
            // Iterating a copy lets ridingStaff change during the loop without a
            // concurrent-modification error.
            if (ridingStaff.isEmpty()) return
            for (uuid in ridingStaff.toList()) {
                // Players not in this world are skipped but stay in the set.
                val player = world.method_18470(uuid) as? class_3222 ?: continue
                // The sound is gated on world time, not per player, so every rider in the world
                // hears the loop on the same ticks.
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
            // Reach is wanted only while the main-hand staff has ability 1 selected; a staff with
            // no stored selection counts as ability 1, because 1 is the fallback passed to the
            // component lookup.
            val wantReach = holdingStaff && ability == 1

            // Idempotent reconcile: the modifier is added only when missing and removed only when
            // present, so calling this every tick never stacks the +50 bonus and never fails on a
            // missing id.
            for (attr in REACH_ATTRIBUTES) {
                val inst = player.method_5996(attr) ?: continue
                val has = inst.method_6196(BEAM_REACH_ID)
                if (wantReach && !has) {
                    inst.method_26835(
                        class_1322(
                            BEAM_REACH_ID,
                            50.0,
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
            return if (uuid in fillRemoveMode) {
                fillRemoveMode.remove(uuid); false
            } else {
                fillRemoveMode.add(uuid); true
            }
        }

        private fun removeFillPreview(playerUuid: UUID) {
            val uuid = fillPreviewBillboards.remove(playerUuid) ?: return
            billboardSystem.removeBillboard(uuid)
        }

        /**
         * Server-side look ray: the block hit within 50 blocks, otherwise the
         * block 5 blocks ahead of the player's eyes.
         */
        private fun getLookTargetBlock(world: class_3218, player: class_3222): class_2338 {
            val eye = player.method_33571()
            val look = player.method_5720()
            // Ray length 50 matches the +50 reach buff given by reconcileBeamReach.
            val end = eye.method_1019(look.method_1021(50.0))
            val hit = world.method_17742(
                class_3959(
                    eye, end,
                    class_3959.class_3960.field_17559,
                    class_3959.class_242.field_1348,
                    player
                )
            )
            // Only a block hit counts; a miss or an entity falls back to the block 5 blocks ahead
            // of the eyes, which may be air.
            return if (hit.method_17783() == class_239.class_240.field_1332) {
                hit.method_17777()
            } else {
                // Rounds the point 5 blocks ahead down to the block that contains it.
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
                // A failed result is returned so the caller treats the use as rejected.
                return class_1269.field_5814
            }

            val p = pos ?: getLookTargetBlock(world, user)
            // This is the same key as uuid; a repeated call overwrites the first corner.
            fillPos1[user.method_5667()] = p
            user.method_7353(
                class_2561.method_43470("§7[§aFill§7] §bPos1 §8(${p.method_10263()}, ${p.method_10264()}, ${p.method_10260()})§7 — right-click to set Pos2"),
                true
            )
            world.method_8396(null, p, ModSounds.BEAM_START, class_3419.field_15248, 0.6f, 1.4f)
            return class_1269.field_5812
        }

    }
}
