// Stand-in for GeckoLib's GeoRenderLayer (software.bernie.geckolib.renderer.layer.GeoRenderLayer): a layer called for every bone the renderer walks.
package software.bernie.geckolib.renderer.layer;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    /**
     * The renderer is dropped here; GeckoLib's layer keeps it and hands it back from getRenderer.
     */
    public GeoRenderLayer(GeoRenderer<T> renderer) {
    }

    /** Called with the matrices at the bone's pivot; a layer that draws nothing for a bone leaves it alone. */
    public void renderForBone(class_4587 poseStack, T animatable, GeoBone bone, class_1921 renderType, class_4597 bufferSource,
                              class_4588 buffer, float partialTick, int packedLight, int packedOverlay) {
    }
}
