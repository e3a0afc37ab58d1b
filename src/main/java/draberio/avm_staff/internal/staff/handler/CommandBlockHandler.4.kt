package draberio.avm_staff.internal.staff.handler

import java.util.Locale
import java.util.UUID
import net.minecraft.class_1268
import net.minecraft.class_1271
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2498
import net.minecraft.class_2561
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_7923
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.EnchantmentUtil
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.commandblock.content.Enchantments
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode

class CommandBlockHandler : StaffHandler() {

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
        // The look vector is scaled by 3 and added to the eye position, so the head always sits 3
        // blocks along the line of sight, then is rounded to a block position.
        val startPos: class_243 = lookDirection.method_1021(3.0)
        val startPosEyePos: class_243 = user.method_33571().method_1019(startPos)
        val startPosBlock = class_2338.method_49638(startPosEyePos)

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
        val blockScale = when (attackMasterLevel) {
            0 -> 1.0
            1 -> 1.5
            else -> 2.0
        }

        // Get block name from its translation key for the command tag
        val blockItem: class_2248 = selectedBlock.method_7711()
        val rawKey = blockItem.method_9539()
        // The tag name comes from the translation key, so only keys in the "block.minecraft."
        // namespace lose their prefix; other namespaces keep their full key text in the tag.
        val blockName = rawKey.removePrefix("block.minecraft.").lowercase(Locale.ROOT)

        // Place scaled first block
        placeScaledBlock(world, startPosBlock, blockScale, blockItem)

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
        val commandText = "§btp §e@e[tag=${blockName}_attack_tracker]§6^^^2${enchantText} §8(1/${maxLength})"
        val billboardId = billboardSystem.createBillboard(
            world, startPosBlock.method_46558().method_1031(0.0, 1.0, 0.0), commandText
        )

        // Store tracker data
        activeBlockTrackers.put(
            user.method_5667(),
            BlockTrackerData(
                blocks,
                blockItem,
                blockName,
                blockScale,
                maxLength,
                billboardId,
                BlockTrackerMode.FLOOR_MAKER
            )
        )

        // Play start sound with enchantment-based pitch variations
        val basePitch = 0.9f + (Math.random() * 0.2f).toFloat()
        // Each level above 1 has no entry here and plays at the normal 1.0 multiplier, even though
        // scale and length still use their top values.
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

    private fun handleAttackTrackerTick(world: class_3218, user: class_3222) {
        val tracker: BlockTrackerData? = activeBlockTrackers.get(user.method_5667())
        if (tracker == null) return

        // Check if player still has staff in inventory
        val hasStaffInInventory = user.method_31548().field_7547.any { stack ->
            StaffUtil.getItemInStaff(stack) == class_1802.field_8866
        }

        // Every abort path removes all placed blocks and the billboard before dropping the map
        // entry, so nothing stays in the world after the tracker ends.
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
        // When the staff has no ability component, the default AbilityDataComponent(1) is used,
        // which is not 3, so the tracker ends.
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
        val targetPos: class_243 = lookDirection.method_1021(3.0)
        val targetPosEyePos: class_243 = user.method_33571().method_1019(targetPos)
        val newHead = class_2338.method_49638(targetPosEyePos)
        // Index 0 is the head; the list is never empty here because the start handler always puts
        // the first block in.
        val currentHead = tracker.blocks.get(0)

        // Spawn beam particles from the staff tip to the current head
        val beamStart: class_243 = getStaffTipPosition(user)
        val beamEnd: class_243 = currentHead.method_46558()
        spawnBeamParticles(world, beamStart, beamEnd)

        // Calculate pitch based on block height (0-320 range, 0.5-2.0 pitch)
        val minHeight = 0.0
        val maxHeight = 320.0
        // The head height is mapped onto 0 to 320 and clamped, so pitch runs from 0.5 to 2.0; at Y
        // 160 heightPercent is 0.5 and the pitch is 1.25.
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
                // Once the chain is at full length it moves rather than grows: index 0 jumps to
                // the new head and each later slot takes the position its predecessor held before
                // this tick, snapshotted in oldPositions so the shift never reads an already
                // overwritten slot.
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
                // Inserting at index 0 keeps the head first in the list, which the rest of this
                // tick reads as currentHead.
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

            if (deltaX != 0) {
                val prefix = if (deltaX > 0) "" else "-"
                tpCommand = "~" + prefix + java.lang.Math.abs(deltaX) + "~~"
            } else if (deltaY != 0) {
                // The Y offset sits between the X and Z tildes, so the extra "~" goes in the
                // prefix; a delta of -2 gives "~~-2~".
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
                // The scale label is recovered from blockScale, so these thresholds have to match
                // the values set when the tracker starts: 2.0 for level 2 and above, 1.5 for level
                // 1.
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

        // The first tick with no tracker creates one with an empty list, scale 1.0 and a random
        // billboard id, so the later remove call has an id even before any billboard exists.
        if (tracker == null) {
            // Initialize if not exists
            val selectedBlock = getSelectedBlock(player.method_5667())
            if (selectedBlock == null) {
                player.method_7353(
                    class_2561.method_43470("§7[§aFloor Maker§7] §cNo block selected! Press V to choose."),
                    true
                )
                // Without a selected block the item use is stopped, so this tick does not run
                // again until the player uses the staff afresh.
                player.method_6075()
                return
            }

            val blockType = selectedBlock.method_7711()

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


    private fun buildBridgeForward(
        world: class_3218,
        player: class_3222,
        tracker: BlockTrackerData
    ) {
        val footPos = player.method_24515()
        // The target is the block directly below the block the player stands in.
        val targetPos = footPos.method_10074()
        val currentBlockState: class_2680 = world.method_8320(targetPos)
        // Positions that already hold the chosen block, or that this tracker already placed, are
        // skipped, so standing still never places a block twice or plays the sound again.
        if (currentBlockState.method_26204() != tracker.blockType &&
            !tracker.blocks.contains(targetPos)
        ) {
            // A block of this type is never replaced, so the bridge cannot overwrite it.
            if (currentBlockState.method_27852(class_2246.field_9987)) return
            world.method_8501(targetPos, tracker.blockType.method_9564())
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

    companion object {
        /**
         * Shared by every handler instance; tracker state is keyed by player UUID in the map below
         * and lives as long as the class does.
         */
        private val billboardSystem: GenericBillboardSystem = GenericBillboardSystem()

        // Track active Block Tracker per player
        private val activeBlockTrackers: MutableMap<UUID, BlockTrackerData> = mutableMapOf()
    }

    /**
     * Searches from two blocks above to three blocks below feetY for the highest open space
     * resting on a solid block at (x, z); falls back to feetY.
     */
    private fun defenseWallGroundY(world: class_3218, x: Int, z: Int, feetY: Int): Int {
        val max = feetY + 2
        val min = feetY - 3
        for (y in max downTo min) {
            val atHead = world.method_8320(class_2338(x, y, z))
            val atFeet = world.method_8320(class_2338(x, y - 1, z))
            // Replaceable blocks count as open space at head height and do not count as support
            // below.
            val airAtHead = atHead.method_26215() || atHead.method_45474()
            val blockBelow = !atFeet.method_26215() && !atFeet.method_45474()
            if (airAtHead && blockBelow) return y
        }
        return feetY
    }
}
