package draberio.avm_staff.commandblock.fabric.ride

import draberio.avm_staff.internal.event_handler.RideMode
import software.bernie.geckolib.core.animatable.GeoAnimatable

/**
 * The GeckoLib animatable of the ride staff model, one per rider. [RideGeoState] keeps [mode] and
 * [rideTicks] up to date every client tick.
 */
class RideStaffAnimatable : GeoAnimatable {
    var mode: RideMode = RideMode.HOVER

    /** Client ticks since this rider was first seen riding. */
    var rideTicks: Int = 0

    /** The animation of `animations/ride_staff.animation.json` that [mode] plays. */
    val animation: String get() = "animation.ride_staff." + mode.name.lowercase()
}
