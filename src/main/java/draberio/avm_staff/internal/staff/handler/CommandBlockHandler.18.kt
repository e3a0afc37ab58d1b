package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1293
import net.minecraft.class_1294
import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1308
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1676
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import opekope2.avm_staff.api.staff.StaffHandler
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem

class CommandBlockHandler : StaffHandler() {

    companion object {
        val billboardSystem = GenericBillboardSystem()
        private val electrifiedEntities = mutableSetOf<UUID>()

        private var instance: CommandBlockHandler? = null

        fun electrifyEntityFromPacket(player: class_3222, entityId: Int) {
            if (isAbilityDisabled(2)) {
                player.method_7353(class_2561.method_43470("§7[§eElectrify§7] §cDisabled on this server."), true); return
            }
            val world = player.method_51469()
            val target = world.method_8469(entityId) as? class_1309 ?: run {
                player.method_7353(class_2561.method_43470("§7[§eElectrify§7] §cNo entity in your aim."), true); return
            }
            // The caster, dead entities and entities whose method_7325 returns true are ignored
            // without any message to the player.
            if (target === player || !target.method_5805() || target.method_7325()) return
            // The value compared is a squared distance, so 64.0 corresponds to 8 blocks.
            if (player.method_5858(target) > 64.0) {
                player.method_7353(class_2561.method_43470("§7[§eElectrify§7] §cToo far away."), true); return
            }
            val uuid = target.method_5667()

            // Both the set and the tag are checked because either can exist without the other, for
            // example the tag before the periodic rescan re-adds it.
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
            // Visuals are only applied if an instance has been set; any failure there is swallowed
            // so the electrify itself still stands.
            runCatching { instance?.applyEntityElectrifyVisuals(player, target) }
        }

        fun unelectrifyEntityFromPacket(player: class_3222, entityId: Int) {
            val world = player.method_51469()
            val target = world.method_8469(entityId) as? class_1309 ?: run {
                player.method_7353(class_2561.method_43470("§7[§eElectrify§7] §cNo entity in your aim."), true); return
            }
            val uuid = target.method_5667()
            // Un-electrifying proceeds if either the set or the tag marks the entity, so a tagged
            // entity not yet rescanned can still be cleared.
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
         * With a null world only the tracking entry is dropped; the tag, gravity and AI flags stay
         * on the entity, and the next 40-tick rescan puts a still-tagged, living entity back into
         * the set.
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

        fun onElectrifiedBlockHit(player: class_3222, pos: class_2338) {
            val world = player.method_51469()
            val blockCenter = class_243.method_24953(pos)
            val playerPos = player.method_19538()
            // The normalised direction points from the block centre to the player; only its x and
            // z drive the push, with a fixed upward 0.3. If the player stands at the block centre
            // the vector is zero and only the upward push applies.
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

            // Iterates over a snapshot because removeElectrifiedEntity mutates electrifiedEntities
            // inside the loop; iterating the live set would throw a concurrent modification error.
            for (entityUUID in electrifiedEntities.toSet()) {
                val entity = world.method_14190(entityUUID) as? class_1309
                // An entity missing from this world or dead is untracked here; this also drops
                // entries for entities that sit in another world.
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
                    // Non-players get velocity, fall distance and position reset every tick, so
                    // they hover where they were electrified and take no fall damage on release.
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
                // A second, sparser particle runs only on game ticks divisible by 3.
                if (world.method_8510() % 3L == 0L) {
                    world.method_14199(class_2398.field_11207, center.field_1352, center.field_1351, center.field_1350, 1, 0.2, 0.2, 0.2, 0.02)
                }
            }
        }

        private fun findEntityInElectrifyBeam(
            world: class_3218,
            user: class_3222,
            start: class_243,
            end: class_243
        ): class_1309? {
            val direction = end.method_1020(start).method_1029()
            val distance = start.method_1022(end)
            // The box is grown by 2 so entities within the 2.0 beam radius beyond the segment's
            // endpoints are still fetched.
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
                // Projection is the distance along the beam; entities behind the start or past the
                // end are skipped. E.g. start at origin, end 10 blocks ahead, an entity centre at
                // 4 ahead and 1.5 aside qualifies with projection 4.
                if (projection < 0 || projection > distance) continue
                val closestPoint = start.method_1019(direction.method_1021(projection))
                val distanceToBeam = entityPos.method_1022(closestPoint)
                // Among entities within 2.0 of the beam line, the one nearest the start along the
                // beam wins, not the one nearest the line.
                if (distanceToBeam < 2.0 && projection < closestDistance) {
                    closestDistance = projection
                    closestEntity = entity
                }
            }
            return closestEntity
        }

        private fun isControlledEntity(entity: class_1297): Boolean {
            return entity.method_5752().contains("controlled")
        }

        private fun isFreeProjectile(proj: class_1676): Boolean {
            return !proj.method_5752().contains("controlled")
                    && !proj.method_5752().contains("cb_released")
                    && proj.method_18798().method_1027() < 0.02
        }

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

        private fun removeExpiredBillboard(world: class_3218, entry: Map.Entry<UUID, Long>): Boolean {
            val (billboardId, endTime) = entry
            // The billboard is removed when the current tick reaches endTime; true tells the
            // caller to drop the entry.
            if (world.method_8510() >= endTime) {
                billboardSystem.removeBillboard(billboardId)
                return true
            }
            return false
        }

        private fun isLivingEntity(entity: class_1297): Boolean {
            return entity is class_1309
        }

        private fun isForeignUncontrolledProjectile(playerUUID: UUID, proj: class_1676): Boolean {
            // A projectile with no owner also counts as foreign, since the null owner UUID never
            // equals playerUUID.
            return proj.method_24921()?.method_5667() != playerUUID &&
                    !proj.method_5752().contains("controlled") &&
                    proj.method_18798().method_1027() > 0.02
        }

        private fun isElectrifiedBlockExpired(world: class_3218, entry: Map.Entry<class_2338, Long>): Boolean {
            // A block entry expires once more than 600 ticks, 30 seconds at 20 ticks per second,
            // have passed since its stored tick.
            return world.method_8510() - entry.value > 600L
        }

        data class ControlledEntityData(
            val entityUUID: UUID,
            val entityType: class_1299<*>,
            var billboardId: UUID
        )
    }
}
