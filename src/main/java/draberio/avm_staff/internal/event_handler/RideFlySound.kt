/*
 * A client-only looping sound that follows the local player while RideHandler reports mounted, and
 * stops itself once the player is removed or dismounts. Each tick it moves to the player and eases
 * its volume toward 0.5, or toward 0.12 in HOVER mode.
 */
package draberio.avm_staff.internal.event_handler

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1101
import net.minecraft.class_310
import net.minecraft.class_3419
import net.minecraft.class_5819
import net.minecraft.class_746
import draberio.avm_staff.content.ModSounds

@Environment(EnvType.CLIENT)
class RideFlySound : class_1101(ModSounds.FLY_LOOP, class_3419.field_15248, class_5819.method_43047()) {

    init {
        this.field_5446 = true
        this.field_5451 = 0
        this.field_5442 = 0.05f
        this.field_18936 = false
    }
    override fun method_16896() {
        val mc = class_310.method_1551()
        val player: class_746? = mc.field_1724
        if (player == null || player.method_31481() || !RideHandler.mounted) {
            this.method_24876()
            return
        }

        this.field_5439 = player.method_23317()
        this.field_5450 = player.method_23318()
        this.field_5449 = player.method_23321()

        val usingFlySound = RideHandler.mode != RideMode.HOVER
        val targetVol = if (usingFlySound) 0.5f else 0.12f
        // smooth volume changes
        this.field_5442 += (targetVol - this.field_5442) * 0.2f;  // Lerp towards target
        this.field_5441 = if (RideHandler.mode == RideMode.FORWARD) 1.15f else 1.0f

    }
}
