package draberio.avm_staff.commandblock.fabric.ride

import draberio.avm_staff.commandblock.ClientRideState
import draberio.avm_staff.internal.event_handler.RideHandler
import draberio.avm_staff.internal.event_handler.RideMode
import net.minecraft.class_310
import java.util.UUID

/**
 * The riders' animation state, updated every client tick (with or without a world).
 */
object RideGeoState {
    /**
     * Each rider's entry is dropped on the first update after it stops riding, so rideTicks
     * restarts at 0 when it rides again.
     */
    private val animatables = HashMap<UUID, RideStaffAnimatable>()

    /**
     * Each client tick it prunes non-riders, then sets the mode and advances rideTicks by one for
     * each rider.
     */
    fun update() {
        val riding = riders()
        animatables.keys.retainAll(riding.keys)
        for ((uuid, mode) in riding) {
            val animatable = animatable(uuid)
            animatable.mode = mode
            animatable.rideTicks++
        }
        RideGeoRenderer.retainTips(riding.keys)
    }

    /**
     * Who rides, with their mode: the local player while [RideHandler.mounted] (its own flag, which
     * does not wait for the server), and every player [ClientRideState] lists.
     */
    fun riders(): Map<UUID, RideMode> {
        // The local player's entry is written last, so it overrides whatever ClientRideState lists
        // for that player.
        val riding = LinkedHashMap<UUID, RideMode>()
        for (uuid in ClientRideState.riders()) {
            // A mode index outside RideMode's entries, negative or too large, falls back to HOVER.
            riding[uuid] = RideMode.entries.getOrElse(ClientRideState.mode(uuid)) { RideMode.HOVER }
        }
        val local = class_310.method_1551().field_1724
        // Both a local player and the mounted flag are needed.
        if (local != null && RideHandler.mounted) riding[local.method_5667()] = RideHandler.mode
        return riding
    }

    /**
     * Creates on first lookup. Both tick and render code call this.
     */
    fun animatable(uuid: UUID): RideStaffAnimatable = animatables.getOrPut(uuid) { RideStaffAnimatable() }
}
