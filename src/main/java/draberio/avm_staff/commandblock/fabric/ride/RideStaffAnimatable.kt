package draberio.avm_staff.commandblock.fabric.ride

import draberio.avm_staff.internal.event_handler.RideMode
import software.bernie.geckolib.animatable.GeoAnimatable
import software.bernie.geckolib.animation.AnimatableManager
import software.bernie.geckolib.animation.AnimationController
import software.bernie.geckolib.animation.RawAnimation
import software.bernie.geckolib.util.GeckoLibUtil

/**
 * The GeckoLib animatable of the ride staff model, one per rider. [RideGeoState] keeps [mode] and
 * [rideTicks] up to date every client tick; its one controller loops [animation].
 */
class RideStaffAnimatable : GeoAnimatable {
    /**
     * The controller rebuilds its animation from this each time it runs, so a mode change switches
     * the loop.
     */
    var mode: RideMode = RideMode.HOVER

    /** Client ticks since this rider was first seen riding. */
    var rideTicks: Int = 0

    /** The animation of `animations/ride_staff.animation.json` that [mode] plays. */
    val animation: String get() = "animation.ride_staff." + mode.name.lowercase()

    /**
     * Each rider has its own cache, so riders animate independently.
     */
    private val cache = GeckoLibUtil.createInstanceCache(this)

    override fun getAnimatableInstanceCache() = cache

    override fun registerControllers(controllers: AnimatableManager.ControllerRegistrar) {
        // A transition length of 0 makes a mode change cut straight to the new loop with no
        // blending.
        controllers.add(AnimationController(this, "ride", 0) { it.setAndContinue(RawAnimation.begin().thenLoop(animation)) })
    }

    /**
     * The animation clock is rideTicks, not world time, so a new rider starts at frame 0. For
     * example, 40 ticks is 2 seconds into the loop.
     */
    override fun getTick(animatable: Any?) = rideTicks.toDouble()
}
