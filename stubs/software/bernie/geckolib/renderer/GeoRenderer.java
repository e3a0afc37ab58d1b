// Stand-in for GeckoLib 4's GeoRenderer (software.bernie.geckolib.renderer.GeoRenderer): the renderer a layer is handed.
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Declares none of GeckoLib's renderer methods, such as getGeoModel.
 */
public interface GeoRenderer<T extends GeoAnimatable> {
}
