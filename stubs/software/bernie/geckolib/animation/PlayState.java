// Stand-in for GeckoLib 4's PlayState (software.bernie.geckolib.animation.PlayState): whether a controller keeps playing.
package software.bernie.geckolib.animation;

public enum PlayState {
    /**
     * GeckoLib also has STOP.
     */
    CONTINUE
}
