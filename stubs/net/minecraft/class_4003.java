// Stand-in for Minecraft 1.21.1's SpriteBillboardParticle (net.minecraft.class_4003), intermediary names; a billboard showing a sprite (not kept: nothing draws it).
package net.minecraft;

public abstract class class_4003 extends class_3940 {
    protected class_4003(class_638 world, double x, double y, double z) {
        super(world, x, y, z);
    }

    /** setSprite */
    public void method_18142(class_4002 spriteProvider) {
    }
}
