package draberio.avm_staff.internal.staff.handler

import java.util.LinkedHashSet
import java.util.UUID
import net.minecraft.class_2246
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
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape

class CommandBlockHandler : StaffHandler() {

    companion object {
        private val billboardSystem = GenericBillboardSystem()

        // Defense Wall
        private val defenseWallTrackers = mutableMapOf<UUID, BlockTrackerData>()
        private val defenseWallFootprints = mutableMapOf<UUID, List<class_2338>>()
        private val defenseWallPush = mutableMapOf<UUID, Double>()
        private val defenseWallPushTarget = mutableMapOf<UUID, Double>()
        private val defenseWallReleased = mutableSetOf<UUID>()

        // Shaper — active build session per player
        private val shaperBuilds = mutableMapOf<UUID, ShaperBuild>()
    }

    /**
     * Defense wall: a 3-wide, 3-tall wall placed in front of the player along their facing,
     * hugging the ground. It slides toward the current push target; once released and the
     * push has settled, its billboard is removed.
     */
    private fun tickDefenseWallProtection(world: class_3218, player: class_3222) {
        val shaperUuid = player.method_5667()
        val blockItem = getSelectedBlock(shaperUuid)
        if (blockItem == null) {
            player.method_7353(
                class_2561.method_43470("§7[§cDefense Wall§7] §cNo block selected! Press V to choose."), true
            )
            player.method_6075()
            return
        }

        val tracker = defenseWallTrackers.getOrPut(player.method_5667()) {
            BlockTrackerData(
                blocks = ArrayList(),
                blockType = blockItem.method_7711(),
                blockName = blockItem.method_7711().method_9518().string,
                height = 1.0,
                length = 9,
                billboardId = UUID.randomUUID(),
                mode = BlockTrackerMode.DEFENSE_WALL,
                wallSize = 128
            ).also {
                world.method_8396(null, player.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.8f, 0.9f)
                player.method_7353(class_2561.method_43470("§7[§cDefense Wall§7] §eGuard up — the wall follows where you aim."), true)
            }
        }

        // The wall slides 0.6 blocks per tick toward the current push target.
        val target = defenseWallPushTarget[player.method_5667()]
        if (target != null) {
            val current = defenseWallPush[player.method_5667()] ?: 0.0
            // The 0.001 tolerance stops float drift from leaving a push unfinished. Once within
            // it, the target is dropped, which is what the "pushing" check further down looks for.
            if (current < target - 0.001) {
                defenseWallPush[player.method_5667()] = (current + 0.6).coerceAtMost(target)
                // Clearing the cached footprint makes sure the wall is rebuilt on every tick in
                // which the push changes.
                defenseWallFootprints.remove(player.method_5667())
            } else if (current > target + 0.001) {
                defenseWallPush[player.method_5667()] = (current - 0.6).coerceAtLeast(target)
                defenseWallFootprints.remove(player.method_5667())
            } else defenseWallPushTarget.remove(player.method_5667())
        }

        val released = player.method_5667() in defenseWallReleased
        val pushing = player.method_5667() in defenseWallPushTarget
        // While a push is still settling, a released wall keeps moving. The billboard only goes
        // once both conditions hold. The tracker itself stays in the map.
        if (released && !pushing) {
            // Player let go and the push has finished settling: drop the billboard.
            defenseWallTrackers[player.method_5667()]?.let { billboardSystem.removeBillboard(it.billboardId) }
            return
        }

        // Wall plane: perpendicular to the player's facing, advanced along it by the push.
        val yaw = Math.toRadians(player.method_36454().toDouble())
        // Forward is (-sin yaw, cos yaw). For yaw 0 that is (0, 1), toward +Z, and the
        // perpendicular is (-1, 0).
        val fwdX = -kotlin.math.sin(yaw)
        val fwdZ = kotlin.math.cos(yaw)
        // This rotates forward by 90° in the horizontal plane, so the wall spans across the line
        // of sight.
        val perpX = -fwdZ
        val perpZ = fwdX
        val baseY = player.method_24515().method_10264()
        // At rest the wall centre sits 2 blocks ahead. With a push of 1.2 it sits 3.2 blocks
        // ahead.
        val forwardOffset = 2.0 + (defenseWallPush[player.method_5667()] ?: 0.0)
        val cx = player.method_23317() + fwdX * forwardOffset
        val cz = player.method_23321() + fwdZ * forwardOffset
        val half = 1

        val footprint = ArrayList<class_2338>()
        // The three columns sit at offsets -1, 0 and +1 along the perpendicular. At diagonal yaws,
        // flooring can map two offsets to the same column. The placement loop then skips the
        // repeat because it is no longer air.
        for (s in -half..half) {
            val sx = kotlin.math.floor(cx + perpX * s).toInt()
            val sz = kotlin.math.floor(cz + perpZ * s).toInt()
            // Each column snaps to its own ground height, so on uneven terrain the wall can step.
            val sy = defenseWallGroundY(world, sx, sz, baseY)
            // 3 blocks tall
            for (h in 0..2) footprint.add(class_2338(sx, sy + h, sz))
        }
        // Skip the rebuild when the wall hasn't moved
        if (defenseWallFootprints[player.method_5667()] == footprint) return
        defenseWallFootprints[player.method_5667()] = footprint

        // Retract the old wall; place only where terrain is open air
        tracker.blocks.forEach { pos ->
            if (world.method_8320(pos).method_26204() == tracker.blockType) world.method_8650(pos, false)
        }
        tracker.blocks.clear()
        var placed = 0
        footprint.forEach { pos ->
            val current = world.method_8320(pos)
            // Only air or replaceable blocks are overwritten, so solid terrain is never destroyed.
            // Such positions are simply left out of the tracked blocks.
            if (current.method_26215() || current.method_45474()) {
                world.method_8501(pos, tracker.blockType.method_9564())
                tracker.blocks.add(pos)
                placed++
            }
        }
        val here = class_2338(kotlin.math.floor(cx).toInt(), baseY, kotlin.math.floor(cz).toInt())
        // This runs only after at least one placement, which keeps tracker.blocks non-empty for
        // the minOf/maxOf calls below.
        if (placed > 0) {
            val snd = tracker.blockType.method_9564().method_26231()
            world.method_8396(null, here, snd.method_10598(), class_3419.field_15245, snd.field_11540 * 0.4f, snd.field_11539 * 1.1f)
            world.method_14199(class_2398.field_29644, here.method_10263() + 0.5, here.method_10264() + 1.0, here.method_10260() + 0.5, 6, 0.6, 0.8, 0.6, 0.02)

            // Refresh the /fill billboard showing the wall's new location
            billboardSystem.removeBillboard(tracker.billboardId)
            val minX = tracker.blocks.minOf { pos -> pos.method_10263() }; val maxX = tracker.blocks.maxOf { pos -> pos.method_10263() }
            val minY = tracker.blocks.minOf { pos -> pos.method_10264() }; val maxY = tracker.blocks.maxOf { pos -> pos.method_10264() }
            val minZ = tracker.blocks.minOf { pos -> pos.method_10260() }; val maxZ = tracker.blocks.maxOf { pos -> pos.method_10260() }
            val blockId = class_7923.field_41175.method_10221(tracker.blockType).method_12832()
            val fillCommand = colorizeBillboard("fill $minX $minY $minZ $maxX $maxY $maxZ $blockId")
            // The billboard floats 1.5 above the top of the wall, centred on it. For x from 10 to
            // 12, the centre x is 11.5.
            val billboardPos = class_243((minX + maxX) / 2.0 + 0.5, maxY + 1.5, (minZ + maxZ) / 2.0 + 0.5)
            tracker.billboardId = billboardSystem.createBillboard(world, billboardPos, fillCommand)
        }
    }

    private fun tickShaper(world: class_3218, player: class_3222) {
        val build = shaperBuilds.getOrPut(player.method_5667()) {
            val blockItem = getSelectedBlock(player.method_5667())
            if (blockItem == null) {
                player.method_7353(
                    class_2561.method_43470("§7[§dShaper§7] §cNo block selected! Press V to choose."), true
                )
                player.method_6075()
                // This return leaves tickShaper itself from inside the getOrPut lambda, so no
                // build is stored and the next tick tries again.
                return
            }
            // facing snapshot — keeps the shape locked to the facing at start
            val fd = player.method_5735()
            val ab: class_2248 = blockItem.method_7711()
            val ap: class_2338 = player.method_24515()
            val lg: Long = world.method_8510()
            ShaperBuild(
                blockType = ab,
                anchor = ap,
                faceDir = fd,
                lastGrowTick = lg
            ).also {
                val key = player.method_5667()
                when (getShaperShape(key)) {
                        ShaperShape.WALL -> {
                            val side = fd.method_10170()
                            // The five base columns run from -2 to +2 sideways around a point 2
                            // blocks ahead. Each is resolved to ground level once, at the start.
                            val base = player.method_24515().method_10079(fd, 2) // 2 ahead of player
                            it.baseColumns = (-2..2).map { s ->
                                groundBaseFor(world, base.method_10079(side, s))
                            }
                        }
                        else -> {}
                    }
                shaperBuilds[player.method_5667()] = it
                world.method_8396(null, player.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.8f, 0.7f)
                val key1 = player.method_5667()
                player.method_7353(
                    class_2561.method_43470("§7[§dShaper§7] §eShaping §f${getShaperShape(key1).displayName}§e…"), true
                )
            }
        }
        when (getShaperShape(player.method_5667())) {
            ShaperShape.WALL -> tickShaperWall(world, player, build)
            ShaperShape.STAIRS -> tickShaperStairs(world, player, build)
            ShaperShape.PLATFORM -> tickShaperPlatform(world, player, build)
        }
    }

    private fun tickShaperWall(world: class_3218, player: class_3222, build: ShaperBuild) {
        // Builds of other shapes never set baseColumns, so wall growth stops here for them.
        val cols = build.baseColumns ?: return // only set for wall builds
        if (build.growHeight >= 5) return
        // The wall gains one layer every 4 ticks, up to 5 layers. A full wall therefore takes
        // about 20 ticks.
        if (world.method_8510() - build.lastGrowTick < 4) return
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
        // The height advances even when nothing was placed, so blocked layers are skipped rather
        // than retried.
        build.growHeight++
        if (placed > 0) {
            val snd = build.blockType.method_9564().method_26231()
            // Pitch rises with each layer: 0.8 at layer 0 and 1.04 at layer 4.
            world.method_8396(null, cols.first().method_10086(y), snd.method_10598(), class_3419.field_15245, snd.field_11540 * 0.6f, snd.field_11539 * (0.8f + y * 0.06f))
        }
    }

    private fun tickShaperStairs(world: class_3218, player: class_3222, build: ShaperBuild) {
        val length = getShaperStairSteps(player.method_5667())
        // Anchor and facing are taken from the player on the first stairs tick
        if (build.stairAnchor == null) {
            build.stairAnchor = player.method_24515()
            build.stairFacing = player.method_5735()
        }
        // The non-null assertion always holds, because the anchor is assigned just above on the
        // first tick.
        val anchor = build.stairAnchor!!
        val facing = build.stairFacing ?: player.method_5735()
        val side = facing.method_10170()

        val desired = LinkedHashSet<class_2338>()
        for (k in 0 until length) {
            val rise = k
            // Step k sits k+1 blocks ahead and k blocks up, and each step is 3 wide. A length of 3
            // gives 9 positions.
            val step = anchor.method_10079(facing, k + 1).method_10086(rise)
            for (w in -1..1) desired.add(step.method_10079(side, w))
        }

        // Retract
        val toRemove = build.stairPlaced.filter { it !in desired }
        toRemove.forEach { pos ->
            if (world.method_8320(pos).method_26204() == build.blockType) {
                world.method_8501(pos, class_2246.field_10124.method_9564())
            }
            build.stairPlaced.remove(pos)
            build.blocks.remove(pos)
        }

        // This check comes after retraction, so a length of zero or less removes every stair block
        // before returning.
        if (length <= 0) return

        // Extend, then remember only the positions that actually hold the block
        val newBlocks = desired.filter { it !in build.stairPlaced }
        placeShaperBlocks(world, build, newBlocks)
        // Positions that could not be filled stay out of stairPlaced and are attempted again on
        // later ticks.
        build.stairPlaced.addAll(newBlocks.filter { world.method_8320(it).method_26204() == build.blockType })
    }

}
