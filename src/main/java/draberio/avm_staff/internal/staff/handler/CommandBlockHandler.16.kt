package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1268
import net.minecraft.class_1271
import net.minecraft.class_1297
import net.minecraft.class_1541
import net.minecraft.class_1542
import net.minecraft.class_1665
import net.minecraft.class_1667
import net.minecraft.class_1676
import net.minecraft.class_1677
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2398
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_7923
import opekope2.avm_staff.api.staff.StaffHandler
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem

class CommandBlockHandler : StaffHandler() {

    companion object {
        private val shieldBrokenUntil = mutableMapOf<UUID, Long>()
        private val controlledEntities = mutableMapOf<UUID, ControlledEntityData>()
        private val billboardSystem = GenericBillboardSystem() // Centralized billboard system
        private val shieldBillboards = mutableMapOf<UUID, UUID>()

        // ─── Shield dome state ────────────────────────────────────────────────────

        private val shieldDomes: MutableMap<UUID, ShieldDomeData> = mutableMapOf()

        private fun handleControlledEntityStart(
            staffStack: class_1799,
            world: class_3218,
            user: class_3222,
            hand: class_1268
        ): class_1271<class_1799> {
            // Only one controlled entity per player is allowed at a time. A second use is rejected
            // while keeping the staff stack and without consuming the use.
            if (controlledEntities.containsKey(user.method_5667())) {
                user.method_7353(class_2561.method_43470("§7[§6Controlled§7] §cAlready active!"), true)
                return class_1271.method_22431(staffStack)
            }

            val projectileType = getProjectileType(user.method_5667())
            val customId = getCustomProjectile(user.method_5667())

            val lookVec = user.method_5720()
            val spawnPos = user.method_33571().method_1019(lookVec.method_1021(3.0))

            // A custom id overrides the selected projectile type entirely. An unparsable id, an
            // unknown registry entry or a failed creation all end in the same rejection message.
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
                // Only projectile-based entities get the player set as owner. Other custom
                // entities are launched without an owner.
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
                        // This TNT gets a 100-tick fuse, unlike the launched TNT further down,
                        // which keeps its default fuse.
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

            // This is applied to every branch, so the custom entity and the fireball (which are
            // not positioned above) also start three blocks along the look direction from the eye.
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

            // ✅ Use GenericBillboardSystem
            val billboardId = billboardSystem.createBillboard(world, spawnPos.method_1031(0.0, 1.0, 0.0), displayText)

            // The map entry is recorded only after the entity is spawned and its billboard is
            // created. The early returns above therefore never leave a stale entry that would
            // block the next use.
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
            // This puts the user into using-item state with this hand, so the control continues
            // while the use is held.
            user.method_6019(hand)
            return class_1271.method_22428(staffStack)
        }

        // ── Projectile launch methods ─────────────────────────────────────────

        private fun launchArrowBarrage(player: class_3222, world: class_3218) {
            val dir = player.method_5720()
            val arrow = class_1667(world, player, class_1799(class_1802.field_8107), null)
            arrow.method_33574(getStaffTipPositionStatic(player))
            val arrowSpeed = CommandBlockConfig.projectileArrowSpeed * getProjectileThrow(player.method_5667())
            arrow.method_7485(dir.field_1352, dir.field_1351, dir.field_1350, arrowSpeed.toFloat(), 0.0f)
            arrow.field_7572 = class_1665.class_1666.field_7594
            world.method_8649(arrow)
            world.method_8396(null, player.method_24515(), class_3417.field_14600, class_3419.field_15248, 1.0f, 1.0f)
        }

        private fun launchFireball(player: class_3222, world: class_3218) {
            val lookVec = player.method_5720()
            val startPos = getStaffTipPositionStatic(player)
            val fireballSpeed = CommandBlockConfig.projectileFireballSpeed * getProjectileThrow(player.method_5667())
            // The velocity is passed to the constructor and then set again directly, so the
            // fireball moves at the configured speed from its first tick.
            val fireball = class_1677(world, player, lookVec.method_1021(fireballSpeed))
            fireball.method_33574(startPos)
            fireball.method_18799(lookVec.method_1021(fireballSpeed))
            world.method_8649(fireball)
            world.method_8396(null, player.method_24515(), class_3417.field_14970, class_3419.field_15248, 1.0f, 1.0f)
            player.method_7353(class_2561.method_43470("§6🔥 Fireball!"), true)
        }

        private fun launchTNT(player: class_3222, world: class_3218) {
            val lookVec = player.method_5720()
            val tip = getStaffTipPositionStatic(player)
            val tnt = class_1541(world, tip.field_1352, tip.field_1351, tip.field_1350, player)
            val tntSpeed = CommandBlockConfig.projectileTntSpeed * getProjectileThrow(player.method_5667())
            // Each speed is the config base times the player's throw multiplier. For example, a
            // base of 1.5 with a multiplier of 2 gives a velocity of 3 times the look vector.
            tnt.method_18800(lookVec.field_1352 * tntSpeed, lookVec.field_1351 * tntSpeed, lookVec.field_1350 * tntSpeed)
            world.method_8649(tnt)
            world.method_8396(null, player.method_24515(), class_3417.field_15079, class_3419.field_15245, 1.0f, 1.0f)
            player.method_7353(class_2561.method_43470("§c☄ TNT Launched!"), true)
        }

        private fun launchFood(player: class_3222, world: class_3218) {
            val lookVec = player.method_5720()
            val foodItems = listOf(
                class_1802.field_8279, class_1802.field_8229, class_1802.field_8176, class_1802.field_8179,
                class_1802.field_8567, class_1802.field_8497, class_1802.field_8423, class_1802.field_17534
            )
            val randomFood = foodItems.random()
            val tip = getStaffTipPositionStatic(player)
            val foodEntity = class_1542(world, tip.field_1352, tip.field_1351, tip.field_1350, class_1799(randomFood))
            // The pickup delay is set so that the thrower does not immediately collect the food
            // they just threw.
            foodEntity.method_6988()
            val foodSpeed = CommandBlockConfig.projectileFoodSpeed * getProjectileThrow(player.method_5667())
            // The food gets up to ±0.1 of random sideways spread and a fixed +0.3 upward lift, so
            // it arcs instead of flying straight.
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
            get() = CommandBlockConfig.defaultDomeRadius.coerceIn(1.5, 4.0)

        fun adjustDomeRadius(playerUUID: UUID, delta: Double) {
            // getOrPut creates an entry at the default radius first, so the delta applies to that
            // default for a player never seen before.
            val currentData = shieldDomes.getOrPut(playerUUID) { ShieldDomeData(DEFAULT_DOME_RADIUS, false) }
            currentData.radius = (currentData.radius + delta).coerceIn(1.5, 4.0)
        }

        fun getDomeRadius(playerUUID: UUID): Double =
            shieldDomes.getOrPut(playerUUID) { ShieldDomeData(DEFAULT_DOME_RADIUS, false) }.radius

        fun toggleShieldDome(playerUUID: UUID): Boolean {
            // Toggling a player with no entry creates one at the default radius and then turns it
            // on, so the first call always returns true.
            val data = shieldDomes.getOrPut(playerUUID) { ShieldDomeData(DEFAULT_DOME_RADIUS, false) }
            data.active = !data.active
            // Only turning the shield on refills durability. Turning it off keeps the drained
            // value, but the next activation resets it to the current config max.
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
         * Unlike getDomeRadius, this read never inserts an entry; unknown players just get the
         * default.
         */
        fun getShieldDomeRadius(playerUUID: UUID): Double =
            shieldDomes[playerUUID]?.radius ?: DEFAULT_DOME_RADIUS

        /** Returns durability as a 0f..1f fraction; 1f means full or disabled. */
        fun getShieldDurabilityFraction(playerUUID: UUID): Float {
            if (!CommandBlockConfig.shieldDurabilityEnabled) return 1f
            val data = shieldDomes[playerUUID] ?: return 1f
            // A non-positive max would make the division meaningless (divide by zero or a negative
            // fraction), so it is reported as full.
            if (data.maxDurability <= 0.0) return 1f
            // For example, 15 left of 20 max gives 0.75f. The clamp keeps a negative durability
            // left from reporting below 0f.
            return (data.durabilityLeft / data.maxDurability).toFloat().coerceIn(0f, 1f)
        }

        /**
         * Absorb [amount] damage from [player]'s active shield.
         * Returns true if the shield was active and absorbed the hit.
         * Drains durability; if it hits zero the shield breaks for 10 seconds.
         */
        fun absorbShieldDamage(player: class_3222, amount: Float): Boolean {
            val data = shieldDomes[player.method_5667()] ?: return false
            if (!data.active) return false

            // Zero or negative damage still counts as absorbed (the method returns true) but never
            // drains durability. With durability disabled, an active shield absorbs every hit
            // without limit.
            if (CommandBlockConfig.shieldDurabilityEnabled && amount > 0f) {
                data.durabilityLeft -= amount
                // The shield breaks once durability reaches zero or below, so a single large hit
                // can overshoot. For example, 3 left minus 5 damage gives -2, which breaks it, and
                // breakShieldDome then sets it back to 0.
                if (data.durabilityLeft <= 0.0) {
                    breakShieldDome(player)
                }
            }
            return true
        }

        /** Forcibly shatters the shield and starts the 10-second cooldown. */
        private fun breakShieldDome(player: class_3222) {
            // A player with no dome entry has nothing to shatter, so this returns before touching
            // the cooldown or billboard maps.
            val data = shieldDomes[player.method_5667()] ?: return
            data.active = false
            data.durabilityLeft = 0.0
            // This clears the flag on the dome entry and also the separate shield-active state, so
            // that both agree after a break.
            setShieldActive(player.method_5667(), false)
            // The cooldown end is stored as wall-clock milliseconds, so it is independent of
            // server tick rate. The 10_000L sets the ten-second break window described above.
            shieldBrokenUntil[player.method_5667()] = System.currentTimeMillis() + 10_000L

            // The billboard id is removed from the map before the billboard itself is removed, so
            // a second break finds nothing and does not remove it twice.
            val billboardId = shieldBillboards.remove(player.method_5667())
            if (billboardId != null) billboardSystem.removeBillboard(billboardId)

            // The dome state is already reset above, so a non-server world only skips the
            // particles, sound and message, not the break itself.
            val world = player.method_37908() as? class_3218 ?: return
            val center = player.method_19538().method_1031(0.0, data.radius * 0.5, 0.0)
            world.method_14199(
                class_2398.field_11236,
                center.field_1352, center.field_1351, center.field_1350,
                12,
                data.radius * 0.4, data.radius * 0.4, data.radius * 0.4,
                0.0
            )
            world.method_8396(null, player.method_24515(), class_3417.field_15081, class_3419.field_15248, 1.0f, 0.7f)
            CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§9Shield§7] §cShattered!"))
        }
    }
}
