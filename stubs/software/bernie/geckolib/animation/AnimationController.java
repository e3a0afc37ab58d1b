// Stand-in for GeckoLib 4's AnimationController (software.bernie.geckolib.animation.AnimationController): asks its state handler each frame which animation to play; applies no keyframes.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentRawAnimation;

    /**
     * The name and transition ticks are ignored here; GeckoLib uses them.
     */
    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
        this.stateHandler = stateHandler;
    }

    public void setAnimation(RawAnimation animation) {
        currentRawAnimation = animation;
    }

    /** One frame: the animation the handler set, or null when it did not continue. */
    public RawAnimation process() {
        return stateHandler.handle(new AnimationState<>(this)) == PlayState.CONTINUE ? currentRawAnimation : null;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
