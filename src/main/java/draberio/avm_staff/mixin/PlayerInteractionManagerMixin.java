package draberio.avm_staff.mixin;

import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3225;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import draberio.avm_staff.internal.staff.handler.CommandBlockHandler;

/**
 * Prevents electrified blocks from being broken and notifies the handler
 * when a player hits one.
 */
@Mixin(class_3225.class)
public class PlayerInteractionManagerMixin {

    @Shadow
    public class_3222 field_14008;

    @Inject(method = "tryBreakBlock", at = @At("HEAD"), cancellable = true)
    private void onTryBreakBlock(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        // Checked before vanilla break logic runs, so nothing of the normal break happens for
        // electrified positions.
        if (CommandBlockHandler.Companion.isBlockElectrified(pos)) {
            // Let the handler react to the player hitting the electrified block
            CommandBlockHandler.Companion.onElectrifiedBlockHit(field_14008, pos);
            // Returning false reports the break as failed, leaving the block in place.
            cir.setReturnValue(false);
        }
    }
}
