// Stand-in for Minecraft 1.21.1's Particle (net.minecraft.class_703), intermediary names; position, velocity, colour and age of one client particle.
package net.minecraft;

public abstract class class_703 {
    protected double field_3874;
    protected double field_3854;
    protected double field_3871;
    protected double field_3852;
    protected double field_3869;
    protected double field_3850;
    protected boolean field_3862 = true;
    protected boolean field_3843;
    protected int field_3866;
    protected int field_3847;
    protected float field_3844;
    protected float field_3861 = 1.0F;
    protected float field_3842 = 1.0F;
    protected float field_3859 = 1.0F;
    protected float field_3841 = 1.0F;
    protected float field_28786 = 0.98F;

    protected class_703(class_638 world, double x, double y, double z) {
        this.field_3874 = x;
        this.field_3854 = y;
        this.field_3871 = z;
        this.field_3847 = (int) (4.0 / (world.field_9229.method_43058() * 0.9 + 0.1));
    }

    public abstract class_3999 method_18122();

    /** getBrightness: open sky, no block light (the stand-in world has no light map). */
    protected int method_3068(float tint) {
        return class_765.method_23687(0, 15);
    }

    /** tick: ages, falls by its gravity, moves by its velocity and slows down. */
    public void method_3070() {
        if (field_3866++ >= field_3847) {
            method_3085();
            return;
        }
        field_3869 -= 0.04 * field_3844;
        // There is no block collision and no ground slowdown; Minecraft's tick collides with
        // blocks and slows grounded particles to 0.7.
        field_3874 += field_3852;
        field_3854 += field_3869;
        field_3871 += field_3850;
        field_3852 *= field_28786;
        field_3869 *= field_28786;
        field_3850 *= field_28786;
    }

    public void method_3085() { field_3843 = true; }

    public boolean method_3086() { return !field_3843; }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s at (%.2f, %.2f, %.2f) age %d/%d", getClass().getSimpleName(),
                field_3874, field_3854, field_3871, field_3866, field_3847);
    }
}
