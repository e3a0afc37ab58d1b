// Stand-in for GeckoLib's GeoAnimatable (software.bernie.geckolib.core.animatable.GeoAnimatable): the bound of the animatable type.
package software.bernie.geckolib.core.animatable;

public interface GeoAnimatable {
}
