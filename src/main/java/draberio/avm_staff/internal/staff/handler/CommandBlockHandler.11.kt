package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import kotlin.math.atan2
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.class_1297
import net.minecraft.class_1665
import net.minecraft.class_1668
import net.minecraft.class_1676
import net.minecraft.class_1684
import net.minecraft.class_1802
import net.minecraft.class_238
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3959
import opekope2.avm_staff.api.staff.StaffHandler
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.networking.s2c.play.ControlPoolTypesS2CPacket

class CommandBlockHandler : StaffHandler() {
    companion object {

        private val controlModeActive: MutableSet<UUID> = mutableSetOf()
        private val lastControlPoolMask: MutableMap<UUID, Int> = mutableMapOf()
        private val loadedControlled: MutableMap<UUID, UUID> = mutableMapOf()
        private val controlCmdText: MutableMap<UUID, String> = mutableMapOf()

        fun tickControlledProjectiles(world: class_3218) {
            if (controlModeActive.isEmpty()) return
            for (playerUuid in controlModeActive.toList()) {
                try {
                    val player = world.method_18470(playerUuid) as? class_3222 ?: continue
                    val searchBox = class_238(player.method_19538(), player.method_19538()).method_1014(26.0)
                    val maxPool = CommandBlockConfig.maxControlledProjectiles.toInt()
                    var controlledCount = world.method_8333(player, searchBox) {
                        it.method_5752().contains("controlled")
                    }.size
                    // Capture only adds new projectiles while the tagged count within 26 blocks is
                    // below the configured pool size. The count is incremented per capture so a
                    // single tick cannot overshoot the limit.
                    if (controlledCount < maxPool) {
                        val catchBox = class_238(player.method_19538(), player.method_19538()).method_1014(14.0)
                        val free = world.method_8390(class_1676::class.java, catchBox) {
                            // Removed and grounded projectiles are skipped, as are class_1684
                            // instances and anything already tagged, so each projectile is
                            // captured at most once.
                            !it.method_31481() && !it.method_24828() && it !is class_1684 &&
                                    !it.method_5752().contains("controlled")
                        }
                        for (proj in free) {
                            if (controlledCount >= maxPool) break
                            proj.method_5780("controlled")
                            proj.method_5875(true)
                            proj.method_18799(class_243.field_1353)
                            proj.field_6037 = true
                            proj.method_7432(player)
                            if (proj is class_1665) {
                                proj.method_7438(0.0)
                                // Captured arrows get zero damage and this pickup rule while they
                                // are held. Both are reset when the arrow is fired.
                                proj.field_7572 = class_1665.class_1666.field_7592
                            }
                            controlledCount++
                        }
                    }
                    updateControlBillboard(world, player)
                    val loadedId = loadedControlled[playerUuid]
                    val loadedEntity = if (loadedId != null) world.method_14190(loadedId) else null
                    // A stale loaded id, whether the entity is gone or dead, is dropped so that
                    // loading can pick a new entity.
                    if (loadedId != null && (loadedEntity == null || !loadedEntity.method_5805())) {
                        loadedControlled.remove(playerUuid)
                    }
                    if (loadedEntity != null && loadedEntity.method_5805()) {
                        flyToStaffTip(loadedEntity, player)
                    }
                    // The pool hovers behind the player, spread sideways and vertically per entity
                    val look = player.method_5720()
                    var hx = -look.field_1352
                    var hz = -look.field_1350
                    val hlen = sqrt(hx * hx + hz * hz)
                    // Looking straight up or down leaves no horizontal component, so a fixed
                    // direction stands in to keep the normalisation from dividing by zero.
                    if (hlen < 0.0001) {
                        hx = 0.0; hz = 1.0
                    } else {
                        hx /= hlen; hz /= hlen
                    }
                    val hForward = class_243(hx, 0.0, hz)
                    // This is the forward vector rotated 90 degrees in the horizontal plane, so it
                    // stays perpendicular to hForward and has unit length.
                    val hRight = class_243(hz, 0.0, -hx)
                    val holo = player.method_19538().method_1031(0.0, player.method_17682() * 0.6, 0.0)
                    val pool = world.method_8333(player, class_238(player.method_19538(), player.method_19538()).method_1014(26.0)) {
                        // The loaded entity is excluded so that it follows the staff tip and is
                        // not pulled back into the hover formation.
                        it.method_5752().contains("controlled") && it.method_5667() != loadedId
                    }
                    for (e in pool) {
                        // Entity ids are stable for an entity's lifetime, so each pooled entity
                        // keeps the same side, height and depth slot every tick instead of
                        // jittering. The seeds differ per axis so the three offsets are not
                        // correlated.
                        val side = hashUnit(e.method_5628()) * 1.2
                        val up = hashUnit(e.method_5628() * 7 + 3) * 0.9
                        val depth = hashUnit(e.method_5628() * 13 + 11)
                        var dir = hForward.method_1021(1.0).method_1019(hRight.method_1021(side)).method_1031(0.0, up, 0.0)
                        val dl = sqrt(dir.field_1352 * dir.field_1352 + dir.field_1351 * dir.field_1351 + dir.field_1350 * dir.field_1350)
                        // dir has to be unit length before it is scaled, so that dist is the true
                        // distance from holo. The forward component is always 1, so dl is never
                        // zero.
                        dir = class_243(dir.field_1352 / dl, dir.field_1351 / dl, dir.field_1350 / dl)
                        // depth lies in [-1, 1), so dist falls between 2.5 and 4.5 blocks.
                        val dist = 2.5 + kotlin.math.abs(depth) * 2.0
                        val target = holo.method_1019(dir.method_1021(dist))
                        // The entity faces back along the offset, toward the hover point, so yaw
                        // and pitch are taken from the reversed direction.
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
                        // Movement toward the slot is capped at controlCollectSpeed per tick. With
                        // a speed of 0.5 and a gap of 4 blocks, the entity covers 0.5 blocks this
                        // tick. Very small gaps snap directly to avoid dividing by a near-zero
                        // length.
                        if (vl > CommandBlockConfig.controlCollectSpeed && vl > 0.0001) {
                            val scaledV = v.method_1021(CommandBlockConfig.controlCollectSpeed / vl)
                            pos = e.method_19538().method_1019(scaledV)
                        }
                        e.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, pitch)
                    }
                    val all = world.method_8333(player, searchBox) {
                        it.method_5752().contains("controlled")
                    }
                    var mask = 0
                    val sels = ControlSelection.entries
                    for (i in sels.indices) {
                        val s = sels[i]
                        // RANDOM is never set in the mask, because it stands for any type rather
                        // than a type present in the pool.
                        if (s == ControlSelection.RANDOM) continue
                        val has = all.any { matchesSelection(it, s) }
                        if (has) mask = mask or (1 shl i)
                    }
                    val prev = lastControlPoolMask[playerUuid]
                    // The packet is sent only when the mask changes, and on the first tick for a
                    // player, so clients are not sent the same mask every tick.
                    if (prev == null || prev != mask) {
                        lastControlPoolMask[playerUuid] = mask
                        ControlPoolTypesS2CPacket(mask).sendTo(player)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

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
                // A miss aims at the point 64 blocks along the look vector. Otherwise the shot
                // aims at the block hit.
                val target = if (result.method_17783() == class_239.class_240.field_1333) end else result.method_17784()
                // Removing the loaded id consumes it, so the next shot without a reload takes an
                // entity from the pool.
                val loadedId = loadedControlled.remove(player.method_5667())
                var projectile: class_1297? = loadedId?.let { world.method_14190(it)?.takeIf { e -> e.method_5805() } }
                if (projectile == null) {
                    val pool = world.method_8333(player, class_238(player.method_19538(), player.method_19538()).method_1014(26.0)) {
                        it.method_5752().contains("controlled") && matchesSelection(it, sel)
                    }
                    // An empty matching pool falls back to spawning a projectile. If spawning also
                    // yields null, the shot is silently dropped.
                    projectile = pool.takeIf { it.isNotEmpty() }?.random() ?: spawnControlledProjectile(world, player, sel)
                }
                if (projectile == null) return
                val projPos = projectile.method_19538().method_1031(0.0, projectile.method_17682() / 2.0, 0.0)
                val toTarget = target.method_1020(projPos)
                val tLen = toTarget.method_1033()
                // When the projectile already sits on the target, the shot falls back to the look
                // direction to avoid dividing by zero.
                val dir = if (tLen < 0.0001) look else toTarget.method_1021(1.0 / tLen)
                val speed: Double = when (matchedType(projectile)) {
                    null -> 2.5
                    ProjectileType.ARROW -> 3.0
                    ProjectileType.TRIDENT -> 1.5
                    ProjectileType.FIREWORK -> 1.2
                    ProjectileType.FIREBALL -> 1.5
                }
                val velocity = dir.method_1021(speed)
                // The "controlled" tag is swapped for "cb_released" so the tick loop no longer
                // pulls this entity back into the pool.
                projectile.method_5738("controlled")
                projectile.method_5780("cb_released")
                // Only class_1668 projectiles stay gravity-free after release. All others get
                // normal gravity back.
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
                val vx = String.format("%.2f", velocity.field_1352)
                val vy = String.format("%.2f", velocity.field_1351)
                val vz = String.format("%.2f", velocity.field_1350)
                controlCmdText[player.method_5667()] = "§bdata merge entity §e@e[tag=controlled,sort=random,limit=1] §7{§eMotion§7:[§a$vx§7,§a$vy§7,§a$vz§7]}"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun loadControlledProjectile(player: class_3222) {
            try {
                if (!controlModeActive.contains(player.method_5667())) return
                // Only one entity can be loaded per player at a time. Further calls do nothing
                // until that entity is fired or lost.
                if (loadedControlled.containsKey(player.method_5667())) return
                val world = player.method_37908() as? class_3218 ?: return
                val sel = ControlSelection.fromIndex(getControlSelectionIndex(player.method_5667()))
                val pool = world.method_8333(player, class_238(player.method_19538(), player.method_19538()).method_1014(26.0)) {
                    it.method_5752().contains("controlled") && matchesSelection(it, sel)
                }
                // A freshly spawned projectile is tagged here so later pool queries and ticks
                // treat it as controlled.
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
            // Beyond 0.4 blocks the entity moves by velocity, at most 1 block per tick. Closer
            // than that it is placed exactly on the tip with zero velocity so it does not
            // overshoot.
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
            // sin(seed * 12.9898) * 43758.5453 scatters neighbouring seeds widely, and subtracting
            // floor(x) keeps only the fractional part in [0, 1), which is then mapped to [-1, 1).
            // For example, a fractional part of 0.25 gives -0.5.
            val x = sin(seed * 12.9898) * 43758.5453
            return (x - kotlin.math.floor(x)) * 2.0 - 1.0
        }

        private fun countArrows(player: class_3222): Int {
            // Creative-mode players are treated as having unlimited arrows.
            if (player.method_7337()) return Int.MAX_VALUE
            var count = 0
            for (stack in player.method_31548().field_7547) {
                when (stack.method_7909()) {
                    class_1802.field_8107, class_1802.field_8087, class_1802.field_8236 -> count += stack.method_7947()
                }
            }
            return count
        }

        private fun consumeOneArrow(player: class_3222): Boolean {
            if (player.method_7337()) return true
            for (stack in player.method_31548().field_7547) {
                when (stack.method_7909()) {
                    class_1802.field_8107, class_1802.field_8087, class_1802.field_8236 -> {
                        // Only the first matching stack is reduced, by a single item.
                        stack.method_7934(1)
                        return true
                    }
                }
            }
            return false
        }
    }
}
