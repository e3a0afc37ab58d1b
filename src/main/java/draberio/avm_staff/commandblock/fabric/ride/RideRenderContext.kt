package draberio.avm_staff.commandblock.fabric.ride

import net.minecraft.class_742

/**
 * The rider whose staff [RideGeoRenderer] is drawing right now, so [RideStaffItemLayer] draws that
 * rider's main-hand item and records that rider's tip. Null outside a rider's render.
 */
object RideRenderContext {
    /**
     * RideGeoRenderer.render sets it before each rider and clears it in finally.
     */
    var player: class_742? = null
}
