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
        // Only removes the block; vanilla also runs the break hooks and, outside creative, drops
        // loot and wears the tool.
        return world.method_8650(pos, false);
    }

    /** interactItem: the stack used in the air by this manager's player. */
    public class_1269 method_14256(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand) {
        return use(player, world, hand);
    }

    /** interactBlock: the stack used on the block the hit names. */
    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        return useOnBlock(player, world, hand, hit);
    }

    /** The stack in the hand used in the air (ItemStack.use); a different resulting stack replaces it in the hand. */
    public static class_1269 use(class_1657 player, class_1937 world, class_1268 hand) {
        class_1799 stack = player.getStackInHand(hand);
        if (stack.method_7960()) return class_1269.field_5811;
        class_1271<class_1799> result = stack.method_7909().method_7836(world, player, hand);
        if (result.method_5466() != stack) player.method_6122(hand, result.method_5466());
        return result.method_5467();
    }

    /** The stack in the hand used on a block (ItemStack.useOnBlock); blocks themselves have no use here. */
    public static class_1269 useOnBlock(class_1657 player, class_1937 world, class_1268 hand, class_3965 hit) {
        class_1799 stack = player.getStackInHand(hand);
        if (stack.method_7960()) return class_1269.field_5811;
        return stack.method_7909().method_7884(new class_1838(world, player, hand, stack, hit));
    }
}
