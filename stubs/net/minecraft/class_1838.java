// Stand-in for Minecraft 1.21.1's ItemUsageContext (net.minecraft.class_1838), intermediary names; who used which stack on which face.
package net.minecraft;

public class class_1838 {
    private final class_1937 world;
    private final class_1657 player;
    private final class_1268 hand;
    private final class_1799 stack;
    private final class_3965 hit;

    public class_1838(class_1657 player, class_1268 hand, class_3965 hit) {
        this(player.method_37908(), player, hand,
                hand == class_1268.field_5808 ? player.method_6047() : player.method_6079(), hit);
    }

    public class_1838(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.world = world;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
    }

    /** getHitResult */
    protected class_3965 method_30344() {
        return hit;
    }

    /** getBlockPos: the clicked block. */
    public class_2338 method_8037() {
        return hit.method_17777();
    }

    /** getSide */
    public class_2350 method_8038() {
        return hit.method_17780();
    }

    /** getPlayer */
    public class_1657 method_8036() {
        return player;
    }

    /** getHand */
    public class_1268 method_20287() {
        return hand;
    }

    /** getStack */
    public class_1799 method_8041() {
        return stack;
    }

    /** getWorld */
    public class_1937 method_8045() {
        return world;
    }
}
