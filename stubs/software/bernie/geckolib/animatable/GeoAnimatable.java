// Stand-in for GeckoLib 4's GeoAnimatable (software.bernie.geckolib.animatable.GeoAnimatable, Minecraft 1.21.1): an animatable hands out its instance cache, registers its controllers and gives its tick.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    double getTick(Object object);
}
