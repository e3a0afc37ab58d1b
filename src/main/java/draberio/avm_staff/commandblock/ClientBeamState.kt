package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Client-only cache of what each player's beam is currently locked onto (entity id).
 */
@Environment(EnvType.CLIENT)
object ClientBeamState {
    private val targets = ConcurrentHashMap<UUID, Int>()

    // A negative id clears the player's target
    fun set(uuid: UUID, targetEntityId: Int) {
        // Zero is a valid entity id; only negative ids remove the entry.
        if (targetEntityId >= 0) targets[uuid] = targetEntityId else targets.remove(uuid)
    }

    fun target(uuid: UUID): Int? = targets[uuid]

    fun clear() {
        targets.clear()
    }
}
