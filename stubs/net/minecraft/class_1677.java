// Stand-in for Minecraft 1.21.1's SmallFireballEntity (net.minecraft.class_1677), intermediary names; burns (5 damage) what it hits.
package net.minecraft;

public class class_1677 extends class_1668 {
    public class_1677(class_1299<? extends class_1677> type, class_1937 world) {
        super(type, world);
    }

    public class_1677(class_1937 world, class_1309 owner, class_243 velocity) {
        super(class_1299.SMALL_FIREBALL, owner, velocity, world);
    }

    @Override
    protected void onEntityHit(class_3966 hit) {
        class_1297 owner = method_24921();
        // Unlike the game, the target is not set on fire here.
        hit.method_17782().method_5643(method_37908().method_48963().fireball(this, owner == null ? this : owner), 5.0F);
        method_31472();
    }
}
