// Stand-in for GeckoLib 4's RawAnimation (software.bernie.geckolib.animation.RawAnimation): the names of the animations to play, in order.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<String> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /**
     * Loop type is not kept, unlike GeckoLib.
     */
    public RawAnimation thenLoop(String animName) {
        stages.add(animName);
        return this;
    }

    public List<String> getAnimationStages() {
        return stages;
    }
}
