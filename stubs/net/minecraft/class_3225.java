// Stand-in for Minecraft 1.21.1's ServerPlayerInteractionManager (net.minecraft.class_3225), intermediary names; block breaking for one player.
package net.minecraft;

public class class_3225 {
    public class_3222 field_14008;

    public class_3225(class_3222 player) {
        this.field_14008 = player;
    }

    /** tryBreakBlock: the mixin target named "tryBreakBlock". Breaks the block at once; spectators and unbreakable blocks (outside creative) refuse. */
    public boolean method_14266(class_2338 pos) {
        class_3218 world = field_14008.method_51469();
        class_2680 state = world.method_8320(pos);
        if (state.method_26215() || field_14008.method_7325()) {
            return false;
        }
        if (!field_14008.method_7337() && state.method_26214(world, pos) < 0.0F) {
            return false;
        }
        return world.method_8650(pos, false);
    }
}
