/*
 * Hooks the start of the entity explosion-immunity check and forces it to return true for a player
 * whose method_5667 value the command block handler reports as having an active shield dome.
 */
package draberio.avm_staff.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import draberio.avm_staff.internal.staff.handler.CommandBlockHandler;

/**
 * Mixin that makes players with an active shield dome immune to explosions.
 */
@Mixin(class_1297.class)
public class EntityExplosionMixin {

    /**
     * With require = 0, a missing target method does not fail loading; the hook just never runs.
     */
    @Inject(method = "isImmuneToExplosion", at = @At("HEAD"), cancellable = true, require = 0)
    private void avm_staff_commandblock$shieldExplosionImmunity(CallbackInfoReturnable<Boolean> cir) {
        // Casting through Object lets the mixin see itself as the patched entity.
        Object entityObj = (Object) this;
        if (entityObj instanceof class_1657) {
            class_1657 player = (class_1657) entityObj;
            if (CommandBlockHandler.Companion.isShieldDomeActive(player.method_5667())) {
                // Setting the return value cancels the original method; otherwise the normal check
                // decides.
                cir.setReturnValue(true);
            }
        }
    }
}
