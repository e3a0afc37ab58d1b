package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1297
import net.minecraft.class_1309
import net.minecraft.class_1541
import net.minecraft.class_1542
import net.minecraft.class_1665
import net.minecraft.class_1667
import net.minecraft.class_1668
import net.minecraft.class_1677
import net.minecraft.class_1747
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_9334
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem

@Suppress("unused")
class CommandBlockHandler : StaffHandler() {

    companion object {

        private val controlModeActive = mutableSetOf<UUID>()
        private val controlBillboards = mutableMapOf<UUID, UUID>()
        private val controlCmdText = mutableMapOf<UUID, String>()
        private val singleBlockBillboards = mutableMapOf<UUID, Long>()
        private val activeShields = mutableSetOf<UUID>()
        private val shieldBrokenUntil = mutableMapOf<UUID, Long>()
        private val selectedBlocks = mutableMapOf<UUID, class_1747>()
        private val favoriteBlocks = mutableMapOf<UUID, MutableSet<class_1747>>()
        private val billboardSystem = GenericBillboardSystem()
        private val electrifyBillboards = mutableMapOf<UUID, UUID>()

        /**
         * Update entity-control billboard
         */
        private fun updateControlBillboard(world: class_3218, player: class_3222) {
            // With ammo consumption on, a survival player with no arrows loses the billboard
            // entirely, and the early return keeps a new one from being created until arrows are
            // held again.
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
                    attachedTo = player,
                    text = command,
                    offset = class_243(0.0, 2.7, 0.0)
                )
                controlBillboards[player.method_5667()] = newId
            } else {
                billboardSystem.updateBillboardText(existingId, world, command)
            }
        }

        private fun matchesSelection(e: class_1297, sel: ControlSelection): Boolean = when (sel) {
            ControlSelection.RANDOM -> true
            ControlSelection.ARROW -> e is class_1665
            ControlSelection.FIREBALL -> e is class_1668
            ControlSelection.TNT -> e is class_1541
            ControlSelection.FOOD -> e is class_1542
        }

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
            // Any stack with the food component counts, not just the three items that FOOD spawns.
            if (inv.any { it.method_57826(class_9334.field_50075) }) owned.add(ProjectileType.FOOD)
            return owned
        }

        /** Spawn a new controlled projectile in front of the player. */
        private fun spawnControlledProjectile(world: class_3218, player: class_3222, sel: ControlSelection): class_1297? {
            // A fixed selection uses its own type even if the player owns none of it; RANDOM picks
            // from owned types, and with nothing owned no projectile is spawned.
            val type = sel.projectileType ?: ownedControlTypes(player).randomOrNull() ?: return null

            // Only arrows are consumed here; the other types are spawned without taking anything
            // from the inventory.
            if (type == ProjectileType.ARROW && !player.method_7337() && CommandBlockConfig.controlConsumeArrows) {
                if (!consumeOneArrow(player)) return null
            }

            val eyePos = player.method_33571()
            // The spawn point is one block along the look direction from the eyes, so the entity
            // does not start inside the player.
            val spawnPos = eyePos.method_1019(player.method_5720().method_1021(1.0))

            val entity: class_1297 = when (type) {
                ProjectileType.ARROW -> class_1667(world, player, class_1799(class_1802.field_8107), null).apply {
                    method_33574(spawnPos)
                    // Pickup is set to a fixed mode so the spawned arrow is not simply picked back
                    // up as a free item.
                    field_7572 = class_1665.class_1666.field_7594
                }
                // The fireball starts with zero velocity; it only moves once something gives it
                // motion.
                ProjectileType.FIREBALL -> class_1677(world, player, class_243.field_1353).apply {
                    method_33574(spawnPos)
                }
                ProjectileType.TNT -> class_1541(world, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, player).apply {
                    // 80 ticks is four seconds at the normal 20 ticks per second before the TNT
                    // explodes.
                    method_6967(80)
                }
                ProjectileType.FOOD -> class_1542(
                    world, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350,
                    class_1799(listOf(class_1802.field_8279, class_1802.field_8229, class_1802.field_8176).random())
                )
            }

            world.method_8649(entity)
            return entity
        }

        /** Remove the "controlled" tag from all entities, unless another online player is still controlling. */
        private fun releaseControlledPool(world: class_3218, player: class_3222) {
            // Only UUIDs whose player is still in this world count, so an entry left over from a
            // player who went offline or changed worlds does not block the release.
            val anyoneElseControlling = controlModeActive.any { it != player.method_5667() && world.method_18470(it) != null }
            if (anyoneElseControlling) return
            // The tag is global to the world, so clearing it here also frees entities tagged for
            // the leaving player; the early return above keeps other controllers' pools intact.
            for (e in world.method_27909()) {
                if (e.method_5752().contains("controlled")) {
                    e.method_5738("controlled")
                    // Glowing is turned off together with the tag, so a released entity shows no
                    // outline left over from being controlled.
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
            // Entries whose tick helper reports them as done are removed from the map during the
            // same pass.
            singleBlockBillboards.entries.removeIf { tickSingleBlockBillboardEntry(world, it) }
        }

        // ===============================
        // Shielding
        // ===============================

        fun shieldCooldownRemaining(uuid: UUID): Long {
            val expiry = shieldBrokenUntil[uuid] ?: 0L
            // A player with no recorded break gets 0, and an expiry already passed is clamped to 0
            // rather than going negative.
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
            // The 0.1 lift keeps a player standing exactly on a block edge from rounding down into
            // the block below.
            val feetPos = class_2338.method_49637(player.method_23317(), player.method_23318() + 0.1, player.method_23321())
            val currentState = world.method_8320(feetPos)
            // Only replaceable states such as air or grass are overwritten, so a solid block at
            // the feet is never destroyed.
            if (!currentState.method_45474()) return
            world.method_8501(feetPos, selected.method_7711().method_9564())
            val soundGroup = selected.method_7711().method_9564().method_26231()
            // A null player here means the placement sound also reaches the player who placed it.
            world.method_8396(null, feetPos, soundGroup.method_10598(), class_3419.field_15245, soundGroup.field_11540, soundGroup.field_11539)
        }

        // ===============================
        // Favorite Blocks
        // ===============================

        fun toggleFavoriteBlock(playerUuid: UUID, block: class_1747) {
            // The set is created on first toggle and stays in the map even after it is emptied
            // again.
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
            // A copy is returned, so callers cannot change the stored favourites through it.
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
                // Position is moved before the text update, so the refreshed text shows up at the
                // new spot.
                billboardSystem.updateBillboardPosition(existingId, pos)
                billboardSystem.updateBillboardText(existingId, world, text)
            }
        }

        private fun removeElectrifyBillboard(playerUuid: UUID) {
            val billboardId = electrifyBillboards.remove(playerUuid)
            if (billboardId != null) billboardSystem.removeBillboard(billboardId)
        }

        fun colorizeBillboard(raw: String): String {
            // Section signs and the character after them are stripped first, so existing colour
            // codes never stack with the ones added below; an all-code input returns an empty
            // string.
            val clean = raw.replace(Regex("§."), "").trim()
            if (clean.isEmpty()) return clean
            val tokens = clean.split(Regex("\\s+"))
            val out = StringBuilder()
            var styleIdx = -1
            for (i in tokens.indices) {
                // Each separator resets to grey, so the spaces between tokens never take the
                // colour of the previous token.
                if (i > 0) out.append("§7 ")
                val tok = tokens[i]
                val lower = tok.lowercase()
                // The first token and any token in BILLBOARD_LITERALS stay grey and do not advance
                // the style index, so only argument tokens cycle colours.
                if (i == 0 || lower in BILLBOARD_LITERALS) {
                    out.append("§7").append(tok)
                } else {
                    // styleIdx starts at -1, so the first styled token gets BILLBOARD_STYLES[0];
                    // with three styles, the fourth styled token wraps back to index 0.
                    styleIdx = (styleIdx + 1) % BILLBOARD_STYLES.size
                    out.append(BILLBOARD_STYLES[styleIdx]).append(tok)
                }
            }
            return out.toString()
        }
    }
}
