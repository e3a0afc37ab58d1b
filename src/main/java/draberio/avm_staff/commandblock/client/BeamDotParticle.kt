/*
 * Creates a tiny full-bright dot particle. The Factory ignores the spawn parameters and velocity
 * and passes only the world, the position and its shared sprite provider. The init block then
 * fixes lifetime, size, motion and colour, so every dot looks the same however it was spawned.
 */
package draberio.avm_staff.commandblock.client

import net.minecraft.class_2400
import net.minecraft.class_3999
import net.minecraft.class_4002
import net.minecraft.class_4003
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_707

/**
 * Small white, motionless particle drawn at full brightness with a one-tick lifetime.
 */
class BeamDotParticle(
    world: class_638,
    x: Double,
    y: Double,
    z: Double,
    spriteProvider: class_4002
) : class_4003(world, x, y, z) {

    init {
        field_3847 = 1                          // survive exactly one tick
        field_17867 = 0.08f
        field_3844 = 0f                         // no gravity
        field_3862 = false
        // The velocity components are zeroed, and gravity is already off, so the dot stays where
        // it was spawned.
        field_3852 = 0.0
        field_3869 = 0.0
        field_3850 = 0.0
        // All four colour channels are set to 1, which gives an opaque dot with the sprite's own
        // colours.
        field_3861 = 1f
        field_3842 = 1f
        field_3859 = 1f
        field_3841 = 1f
        method_18142(spriteProvider)
    }

    override fun method_18122(): class_3999 = class_3999.field_17829  // translucent particle sheet

    /**
     * The tint argument and the world's light are ignored, so the dot is not darkened in shadow.
     */
    override fun method_3068(tint: Float): Int = 0xF000F0              // full block+sky light

    class Factory(private val spriteProvider: class_4002) : class_707<class_2400> {
        override fun method_3090(
            parameters: class_2400,
            world: class_638,
            x: Double, y: Double, z: Double,
            velocityX: Double, velocityY: Double, velocityZ: Double
        ): class_703 {
            // velocityX, velocityY and velocityZ are dropped here.
            return BeamDotParticle(world, x, y, z, spriteProvider)
        }
    }
}
