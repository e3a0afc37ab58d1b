// Stand-in for Minecraft 1.21.1's ArrowEntity (net.minecraft.class_1667), intermediary names; a plain arrow.
package net.minecraft;

public class class_1667 extends class_1665 {
    public class_1667(class_1299<? extends class_1667> type, class_1937 world) {
        super(type, world, class_1799.field_8037);
    }

    public class_1667(class_1937 world, class_1309 owner, class_1799 stack, class_1799 shotFrom) {
        super(class_1299.ARROW, owner, world, stack);
    }
}
