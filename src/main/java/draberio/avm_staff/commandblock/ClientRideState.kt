/*
 * Maps player UUIDs to ride modes in a concurrent map, where having a key is what marks a player
 * as riding.
 */
package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Client-only cache of which players are currently riding, and in which mode.
 */
@Environment(EnvType.CLIENT)
object ClientRideState {
    private val modes = ConcurrentHashMap<UUID, Int>()

    fun set(uuid: UUID, riding: Boolean, mode: Int) {
        if (riding) modes[uuid] = mode else modes.remove(uuid)
    }

    fun isRiding(uuid: UUID): Boolean = modes.containsKey(uuid)

    /**
     * Gives 0 for a player who is not riding, so isRiding is needed to tell that apart from mode
     * 0.
     */
    fun mode(uuid: UUID): Int = modes[uuid] ?: 0

    /**
     * This is a live view of the map's keys, so later set or clear calls show through it.
     */
    fun riders(): Set<UUID> = modes.keys

    fun clear() = modes.clear()
}
