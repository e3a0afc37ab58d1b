package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Client-only cache of each player's active shield dome: radius, color and wobble.
 * A player is present only while their shield is active.
 */
@Environment(EnvType.CLIENT)
object ClientShieldState {
    data class Visual(val radius: Double, val color: Int, val wobble: Double)

    private val domes = ConcurrentHashMap<UUID, Visual>()

    fun set(uuid: UUID, active: Boolean, radius: Double, color: Int, wobble: Double) {
        /**
         * Inactive removes the entry, so every getter below returns null for players without a
         * shield.
         */
        if (active) domes[uuid] = Visual(radius, color, wobble) else domes.remove(uuid)
    }

    fun radius(uuid: UUID): Double? = domes[uuid]?.radius

    fun color(uuid: UUID): Int? = domes[uuid]?.color

    fun wobble(uuid: UUID): Double? = domes[uuid]?.wobble

    fun clear() = domes.clear()
}
