/*
 * Supplies GeckoLib with the ride staff's geometry, texture and animation files in the avm_staff
 * namespace. The three identifiers are built once, and every rider's animatable gets the same
 * ones, so all riders share one model and one animation file.
 */
package draberio.avm_staff.commandblock.fabric.ride

import net.minecraft.class_2960
import software.bernie.geckolib.model.GeoModel

/** The ride staff's geo model, texture and animation file. */
object RideStaffModel : GeoModel<RideStaffAnimatable>() {
    private val MODEL = class_2960.method_60655("avm_staff", "geo/ride_staff.geo.json")
    private val TEXTURE = class_2960.method_60655("avm_staff", "textures/ride_staff.png")
    private val ANIMATIONS = class_2960.method_60655("avm_staff", "animations/ride_staff.animation.json")

    override fun getModelResource(animatable: RideStaffAnimatable) = MODEL

    override fun getTextureResource(animatable: RideStaffAnimatable) = TEXTURE

    override fun getAnimationResource(animatable: RideStaffAnimatable) = ANIMATIONS
}
