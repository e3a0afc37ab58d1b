package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import kotlin.math.abs
import net.minecraft.class_1269
import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1676
import net.minecraft.class_1802
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2680
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_7923
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.event_handler.PlacementMode

class CommandBlockHandler : StaffHandler() {

    companion object {
        private val billboardSystem = GenericBillboardSystem()

        // /fill: the first corner is set via left-click before the second corner completes the fill
        // Key = player UUID, Value = first corner (pending second corner)
        private val fillPos1 = mutableMapOf<UUID, class_2338>()

        private val fillPreviewBillboards = mutableMapOf<UUID, UUID>() // playerUUID -> billboardEntity UUID

        fun fillSecondPos(world: class_3218, user: class_3222, clickedPos: class_2338): class_1269 {
            val isRemoveMode = isFillRemoveMode(user.method_5667())
            val selectedBlock = getSelectedBlock(user.method_5667())
            // Remove mode fills with air, so no block has to be selected; every other mode needs a
            // selection before anything is changed.
            if (!isRemoveMode && selectedBlock == null) {
                user.method_7353(class_2561.method_43470("§7[§aFill§7] §cNo block selected! Press V to choose."), true)
                return class_1269.field_5814
            }

            // Without a stored first corner nothing is filled, and the player is told to
            // left-click first.
            val pos1 = fillPos1[user.method_5667()] ?: run {
                user.method_7353(class_2561.method_43470("§7[§aFill§7] §eLeft-click to set Pos1 first"), true)
                return class_1269.field_5814
            }

            val minX = minOf(pos1.method_10263(), clickedPos.method_10263()); val maxX = maxOf(pos1.method_10263(), clickedPos.method_10263())
            val minY = minOf(pos1.method_10264(), clickedPos.method_10264()); val maxY = maxOf(pos1.method_10264(), clickedPos.method_10264())
            val minZ = minOf(pos1.method_10260(), clickedPos.method_10260()); val maxZ = maxOf(pos1.method_10260(), clickedPos.method_10260())

            // Widened to Long before multiplying so a huge selection cannot overflow Int and slip
            // under the limit; e.g. 2000 x 2000 x 2000 would wrap as Int but stays 8,000,000,000
            // here.
            val volume = (maxX - minX + 1).toLong() * (maxY - minY + 1) * (maxZ - minZ + 1)
            val maxFillBlocks = 32768
            // Regions above 32768 blocks are rejected before any block is changed, so a fill is
            // never partly applied because of size.
            if (volume > maxFillBlocks) {
                user.method_7353(class_2561.method_43470("§7[§aFill§7] §cRegion too large: §f$volume§c (max $maxFillBlocks)"), true)
                return class_1269.field_5814
            }

            val state: class_2680 = if (isRemoveMode) {
                class_2246.field_10124.method_9564()  // air
            } else {
                selectedBlock!!.method_7711().method_9564()
            }

            var placed = 0
            val mutable = class_2338.class_2339()
            for (x in minX..maxX) {
                for (y in minY..maxY) {
                    for (z in minZ..maxZ) {
                        mutable.method_10103(x, y, z)
                        val current = world.method_8320(mutable)
                        // Blocks already in the target state are skipped and not counted, so the
                        // reported total is only the blocks that actually changed.
                        if (current == state) continue
                        // Skip unbreakable blocks
                        if (current.method_26214(world, mutable) < 0) continue
                        // Any position holding a block entity is left untouched, so containers and
                        // similar blocks are never overwritten or cleared by a fill.
                        if (world.method_8321(mutable) != null) continue
                        world.method_8501(mutable, state)
                        placed++
                    }
                }
            }

            val soundGroup = state.method_26231()
            world.method_8396(null, user.method_24515(), soundGroup.`method_10598`(), class_3419.field_15245, soundGroup.field_11540, soundGroup.field_11539)

            // The preview and the pending first corner are cleared only after a successful fill;
            // every early return above keeps Pos1 so the player can retry.
            removeFillPreview(user.method_5667())
            fillPos1.remove(user.method_5667())

            // Billboard: /fill <x1> <y1> <z1> <x2> <y2> <z2> <block_id> at center
            val blockId = if (isRemoveMode) "air" else class_7923.field_41175.method_10221(selectedBlock!!.method_7711()).method_12832()
            val fillText = colorizeBillboard("fill $minX $minY $minZ $maxX $maxY $maxZ $blockId")
            // Centre of the filled box in block space: averaging the min and max coordinates and
            // adding 0.5 lands in the middle of the block; e.g. x from 0 to 3 gives 2.0.
            val fillCenter = class_243((minX + maxX) / 2.0 + 0.5, (minY + maxY) / 2.0 + 0.5, (minZ + maxZ) / 2.0 + 0.5)
            showCommandBillboardAt(world, user, fillCenter, fillText)

            val blockName = if (isRemoveMode) "air §a(removed)" else selectedBlock!!.method_7848().string
            user.method_7353(class_2561.method_43470("§7[§aFill§7] §aFilled §f$placed§a blocks of $blockName"), true)
            return class_1269.field_5812
        }

        private val advancedControlEnabled = mutableMapOf<UUID, Boolean>()

        // Projectile type settings
        private val projectileTypes = mutableMapOf<UUID, Int>()
        private val lastProjectileLaunch = mutableMapOf<UUID, Long>()
        private val customProjectiles = mutableMapOf<UUID, String>() // player: mob id (e.g. "minecraft:zombie")

        private fun tickFillPreviews(world: class_3218) {
            if (fillPos1.isEmpty()) return

            // A preview is dropped as soon as its player is not found in this world or is no
            // longer holding the item with ability 3 in FILL mode; the stored first corner is
            // kept.
            for ((uuid, pos1) in fillPos1.entries) {
                val player = world.method_18470(uuid) as? class_3222
                if (player == null) {
                    removeFillPreview(uuid)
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
                // Same inclusive volume as the fill itself, computed with abs because the corners
                // are not sorted here; e.g. 0 and 4 on one axis gives 5.
                val volumeLong = (abs(pos2.method_10263() - pos1.method_10263()) + 1).toLong() *
                    (abs(pos2.method_10264() - pos1.method_10264()) + 1).toLong() *
                    (abs(pos2.method_10260() - pos1.method_10260()) + 1).toLong()

                val text = "§bfill §6${pos1.method_10263()} ${pos1.method_10264()} ${pos1.method_10260()} §e${pos2.method_10263()} ${pos2.method_10264()} ${pos2.method_10260()} §a$blockName §8($volumeLong)"
                val existingId = fillPreviewBillboards[uuid]

                // A billboard that is no longer alive is replaced by a new one above Pos1, so the
                // preview reappears instead of updating a dead entity.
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
            // Choosing a built-in type clears any custom entity, because a custom entity always
            // takes priority in launchProjectile.
            projectileTypes[playerUuid] = typeIndex
            customProjectiles.remove(playerUuid)
        }

        /**
         * Get projectile type for the player.
         */
        fun getProjectileType(playerUuid: UUID): ProjectileType {
            val index = projectileTypes[playerUuid] ?: 0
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
            // Launching only happens on the server side; on any other world the call does nothing
            // and the cooldown is not touched.
            val world = player.method_37908() as? class_3218 ?: return
            val currentTime = world.method_8510()
            val lastLaunch = lastProjectileLaunch[player.method_5667()] ?: 0L
            
            // Faster cooldown when holding (5 ticks vs 10 ticks)
            val cooldown = if (isHolding) 5L else 10L

            // Cooldown is measured in world time ticks. With launch times 100 and 104 held, the
            // second launch is blocked (4 < 5); at 105 it fires.
            if (currentTime - lastLaunch < cooldown) {
                return
            }

            // The timestamp is recorded before launching, so a failed custom launch still uses up
            // the cooldown.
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
         * Entity creation can throw for some types, so it is wrapped and any failure becomes null,
         * which the caller reports as "can't be launched".
         */
        @Suppress("deprecation")
        private fun safeCreate(type: class_1299<*>, world: class_3218): class_1297? =
            runCatching { type.method_5883(world) }.getOrNull()

        private fun launchCustomProjectile(player: class_3222, world: class_3218, entityId: String) {
            // A string that is not a valid identifier returns quietly without a message, unlike an
            // unknown entity type.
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

            // Projectile entities get an owner and are fired with the projectile velocity call;
            // any other entity just gets a scaled look vector as its velocity.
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
                    // Marks the velocity as changed so the new motion is sent out with the entity.
                    entity.`field_6037` = true
                }
            }

            world.`method_8649`(entity)
            world.`method_8396`(null, player.method_24515(), class_3417.`field_14873`, class_3419.field_15248, 0.7f, 1.0f)
        }
    }
}
