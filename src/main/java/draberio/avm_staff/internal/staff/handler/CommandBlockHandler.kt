package draberio.avm_staff.internal.staff.handler

import java.util.UUID

import net.minecraft.class_1282
import net.minecraft.class_1297
import net.minecraft.class_3218
import net.minecraft.class_3222

/**
 * Top-level entry points that delegate to the CommandBlockHandler companion.
 */
fun getProjectileTypeForPlayer(playerUuid: UUID): ProjectileType =
    CommandBlockHandler.getProjectileType(playerUuid)

fun isAdvancedControlEnabledForPlayer(playerUuid: UUID): Boolean =
    CommandBlockHandler.isAdvancedControlEnabled(playerUuid)

fun absorbShieldDamageForPlayer(player: class_3222, amount: Float): Boolean =
    CommandBlockHandler.absorbShieldDamage(player, amount)

/**
 * Returns true only while control mode is active and the direct or indirect source is a controlled
 * entity or the player themself.
 */
fun isControlledProjectileHarmToController(player: class_3222, source: class_1282): Boolean {
    if (!CommandBlockHandler.isControlModeActive(player.method_5667())) {
        return false
    }

    val attacker = source.method_5529()
    val source2 = source.method_5526()
    val attackerControlled = isControlledEntity(attacker) || isControlledEntity(source2)
    if (!attackerControlled && attacker !== player && source2 !== player) {
        return false
    }

    return true
}

/**
 * Matches on the scoreboard tag "controlled"; a null entity counts as not controlled.
 */
private fun isControlledEntity(entity: class_1297?): Boolean =
    entity != null && entity.method_5752().contains("controlled")

fun clearStaffStateOnDeath(player: class_3222) {
    CommandBlockHandler.clearStaffStateForPlayer(player)
}

/**
 * Clearing runs before forgetting the UUID, so per-player state is still available while it is
 * cleared.
 */
fun clearStaffStateOnDisconnect(player: class_3222) {
    CommandBlockHandler.clearStaffStateForPlayer(player)
    CommandBlockHandler.forgetPlayer(player.method_5667())
}

/**
 * Passes the world the player left, so clearing applies to that world rather than the player's
 * current one.
 */
fun clearStaffStateOnWorldChange(player: class_3222, originWorld: class_3218) {
    CommandBlockHandler.clearStaffStateForPlayer(player, originWorld)
}

fun clearStaffStateOnJoin(player: class_3222) {
    CommandBlockHandler.clearStaffStateForPlayer(player)
}

fun undoLastStaffCommand(player: class_3222) {
    CommandBlockHandler.undoLastCommand(player)
}

fun isBeamHeldEntity(entityUuid: UUID): Boolean =
    CommandBlockHandler.isBeamHeld(entityUuid)

fun hasActiveProjectileController(world: class_3218): Boolean =
    CommandBlockHandler.hasActiveController(world)

fun isElectrifiedEntityTracked(entityUuid: UUID): Boolean =
    CommandBlockHandler.isEntityElectrified(entityUuid)
