package draberio.avm_staff.mixin;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3966;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import draberio.avm_staff.internal.event_handler.CommandBlockUseHoldHandler;
import draberio.avm_staff.internal.event_handler.StaffInteractionGuard;

/**
 * Keeps the bound beam in use after the use key is let go, and keeps a right click with the
 * command staff away from the entity's own interaction so it reaches the staff's use.
 */
@Mixin(class_636.class)
public class ClientPlayerInteractionManagerMixin {

    /**
     * The game stops the use here when the use key is released; cancelling leaves both sides using.
     */
    @Inject(method = "stopUsingItem", at = @At("HEAD"), cancellable = true)
    private void avm_staff_commandblock$keepBoundBeam(class_1657 player, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole of the stop, so nothing of the normal release runs
        // while the beam should stay in use.
        if (CommandBlockUseHoldHandler.INSTANCE.shouldKeepUsing(player)) {
            ci.cancel();
        }
    }

    /**
     * PASS lets the click go on to the item's use, as when the entity has nothing to do.
     */
    @Inject(method = "interactEntity", at = @At("HEAD"), cancellable = true)
    private void avm_staff_commandblock$skipEntityInteraction(class_1657 player, class_1297 entity, class_1268 hand,
                                                              CallbackInfoReturnable<class_1269> cir) {
        // This check goes through the use-hold handler. The at-location variant below uses the
        // staff guard instead, so the two conditions can differ.
        if (CommandBlockUseHoldHandler.INSTANCE.shouldBlockEntityInteraction(player)) {
            // A return value is set rather than a plain cancel, because the caller reads the
            // result.
            cir.setReturnValue(class_1269.field_5811);
        }
    }

    /**
     * Same PASS result for the at-location interaction, decided only by whether the command staff
     * is held.
     */
    @Inject(method = "interactEntityAtLocation", at = @At("HEAD"), cancellable = true)
    private void avm_staff_commandblock$skipEntityInteractionAt(class_1657 player, class_1297 entity, class_3966 hitResult,
                                                                class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
        if (StaffInteractionGuard.INSTANCE.holdingCommandStaff(player)) {
            cir.setReturnValue(class_1269.field_5811);
        }
    }
}
