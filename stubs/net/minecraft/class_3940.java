// Stand-in for Minecraft 1.21.1's BillboardParticle (net.minecraft.class_3940), intermediary names; a camera-facing particle with a size.
package net.minecraft;

public abstract class class_3940 extends class_703 {
    protected float field_17867;

    protected class_3940(class_638 world, double x, double y, double z) {
        super(world, x, y, z);
        this.field_17867 = 0.1F * ((float) world.field_9229.method_43058() * 0.5F + 0.5F) * 2.0F;
    }
}
