// Stand-in for Minecraft 1.21.1's ItemPlacementContext (net.minecraft.class_1750), intermediary names; where a placed block goes.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placementPos;

    public class_1750(class_1838 context) {
        super(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(),
                context.method_30344());
        class_2338 clicked = context.method_8037();
        // The game uses canReplace(this context), not isReplaceable.
        this.placementPos = context.method_8045().method_8320(clicked).method_45474()
                ? clicked : clicked.method_10093(context.method_8038());
    }

    /** getBlockPos: the clicked block when it can be replaced, else the block in front of the clicked face. */
    @Override
    public class_2338 method_8037() {
        return placementPos;
    }
}
