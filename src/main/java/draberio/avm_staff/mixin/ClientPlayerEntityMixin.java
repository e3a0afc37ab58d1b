package draberio.avm_staff.mixin;

import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import draberio.avm_staff.internal.event_handler.CommandBlockMovementHandler;
import draberio.avm_staff.internal.event_handler.RideHandler;

/**
 * Joins the staff ride and the lifted item-use slowdown to the local player's tick.
 */
@Mixin(class_746.class)
public class ClientPlayerEntityMixin {

    /**
     * HEAD: the ride sets the velocity before the player moves this tick.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void avm_staff_commandblock$rideMovement(CallbackInfo ci) {
        // Runs before the tick's movement. Moved after it, the ride velocity would only take
        // effect a tick later.
        RideHandler.INSTANCE.applyRideMovement((class_746) (Object) this);
    }

    /**
     * The movement tick slows the input while an item is in use; the staff's beam, placement and
     * projectile abilities report no use here, so the player walks at full speed.
     */
    @Redirect(method = "tickMovement", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/network/ClientPlayerEntity;isUsingItem()Z"))
    private boolean avm_staff_commandblock$useSlowdown(class_746 player) {
        // The original result is kept when no item is in use. Suppression can only turn true into
        // false, so this never adds a slowdown.
        return player.method_6115() && !CommandBlockMovementHandler.INSTANCE.suppressUseSlowdown(player);
    }
}
