// Stand-in for Minecraft 1.21.1's ExplosiveProjectileEntity (net.minecraft.class_1668), intermediary names; no gravity, accelerates along its heading.
package net.minecraft;

public abstract class class_1668 extends class_1676 {
    public static final double ACCELERATION = 0.1;

    protected class_1668(class_1299<? extends class_1668> type, class_1937 world) {
        super(type, world);
        method_5875(true);
    }

    /** Starts at the owner, facing the owner's way, with the velocity's direction at the acceleration's speed. */
    protected class_1668(class_1299<? extends class_1668> type, class_1309 owner, class_243 velocity, class_1937 world) {
        this(type, world);
        method_5808(owner.method_23317(), owner.method_23318(), owner.method_23321(), owner.method_36454(), owner.method_36455());
        method_7432(owner);
        method_18799(velocity.method_1029().method_1021(ACCELERATION));
        field_6007 = true;
    }

    /** Each tick the velocity grows by the acceleration along its direction, then drag 0.95 applies. */
    @Override
    public void tick() {
        class_243 v = method_18798();
        if (v.method_1027() > 1.0E-8) {
            method_18799(v.method_1019(v.method_1029().method_1021(ACCELERATION)));
        }
        super.tick();
    }

    @Override
    protected double getDrag() {
        // Also 0.95 in water; the game's drag there is 0.8.
        return 0.95;
    }
}
