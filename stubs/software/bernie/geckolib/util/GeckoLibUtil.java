// Stand-in for GeckoLib 4's GeckoLibUtil (software.bernie.geckolib.util.GeckoLibUtil): makes an animatable's instance cache.
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;

public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        // Always one plain cache here; GeckoLib honours animatableCacheOverride, else picks a
        // singleton or an instanced cache by the animatable's kind.
        return new AnimatableInstanceCache(animatable);
    }
}
