// Stand-in for Minecraft 1.21.1's EnderPearlEntity (net.minecraft.class_1684), intermediary names; teleports its owner where it lands.
package net.minecraft;

public class class_1684 extends class_1676 {
    public class_1684(class_1299<? extends class_1684> type, class_1937 world) {
        super(type, world);
    }

    private void teleportOwner(class_243 at) {
        class_1297 owner = method_24921();
        if (owner != null && owner.method_37908() == method_37908()) {
            // Unlike the game, the owner takes no fall damage here, and client worlds also
            // teleport.
            owner.method_5859(at.field_1352, at.field_1351, at.field_1350);
            owner.field_6017 = 0.0F;
        }
        method_31472();
    }

    @Override
    protected void onEntityHit(class_3966 hit) {
        teleportOwner(method_19538());
    }

    @Override
    protected void onBlockHit(class_3965 hit) {
        teleportOwner(hit.method_17784());
    }
}
