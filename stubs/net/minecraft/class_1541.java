// Stand-in for Minecraft 1.21.1's TntEntity (net.minecraft.class_1541), intermediary names; counts its fuse down, then explodes (power 4).
package net.minecraft;

/**
 * Counts its fuse down, then explodes at power 4; unlike the game, it explodes on client worlds
 * too and saves the fuse as an int, not a short.
 */
public class class_1541 extends class_1297 {
    private int fuse = 80;
    private class_1309 igniter;

    public class_1541(class_1299<? extends class_1541> type, class_1937 world) {
        super(type, world);
    }

    /** Primed at the position with a small random sideways push and an upward one, like the game. */
    public class_1541(class_1937 world, double x, double y, double z, class_1309 igniter) {
        this(class_1299.TNT, world);
        method_5808(x, y, z, 0.0F, 0.0F);
        double angle = world.field_9229.method_43058() * Math.PI * 2.0;
        method_18800(-Math.sin(angle) * 0.02, 0.2, -Math.cos(angle) * 0.02);
        this.igniter = igniter;
    }

    public void method_6967(int fuse) {
        this.fuse = fuse;
    }

    public class_1309 getOwner() {
        return igniter;
    }

    @Override
    protected double getGroundFriction() {
        return 0.7;
    }

    @Override
    public void tick() {
        super.tick();
        if (method_31481()) {
            return;
        }
        if (--fuse <= 0) {
            method_31472();
            method_37908().explode(this, method_23317(), method_23318() + method_17682() / 16.0, method_23321(), 4.0F, true);
        }
    }

    @Override
    public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        nbt.method_10569("fuse", fuse);
        return nbt;
    }

    @Override
    public void method_5651(class_2487 nbt) {
        super.method_5651(nbt);
        if (nbt.method_10545("fuse")) {
            fuse = nbt.method_10550("fuse");
        }
    }

    @Override
    public String describe() {
        return super.describe() + " fuse " + fuse;
    }
}
