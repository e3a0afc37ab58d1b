// Stand-in for GeckoLib's GeoRenderer (software.bernie.geckolib.renderer.GeoRenderer).
package software.bernie.geckolib.renderer;

import java.util.List;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public interface GeoRenderer<T extends GeoAnimatable> {
    List<GeoRenderLayer<T>> getRenderLayers();
}
