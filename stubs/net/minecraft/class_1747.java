// Stand-in for Minecraft 1.21.1's BlockItem (net.minecraft.class_1747), intermediary names; an item that places its block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1793 settings) {
        super(settings);
        this.block = block;
        bindBlock(block, this);
    }

    public class_2248 method_7711() {
        return block;
    }

    @Override
    public String method_7876() {
        return block.method_9539();
    }

    /** useOnBlock: places the block where the context points, plays its place sound and takes one item. */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1750 placement = new class_1750(context);
        class_1937 world = placement.method_8045();
        class_2338 pos = placement.method_8037();
        if (!world.method_8320(pos).method_45474()) return class_1269.field_5814;
        class_2680 state = block.method_9605(placement);
        if (state == null) return class_1269.field_5814;
        // Unlike the game, this skips the block's canPlaceAt and entity-overlap checks.
        world.method_8501(pos, state);
        class_2498 sounds = state.method_26231();
        class_1657 player = placement.method_8036();
        world.method_8396(player, pos, sounds.method_10598(), class_3419.field_15245,
                (sounds.field_11540 + 1.0f) / 2.0f, sounds.field_11539 * 0.8f);
        if (player == null || !player.method_7337()) placement.method_8041().method_7934(1);
        return class_1269.field_5812;
    }
}
