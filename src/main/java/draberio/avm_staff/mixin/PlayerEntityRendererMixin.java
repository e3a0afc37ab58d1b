/*
 * Cancels the player renderer's render call at its head whenever the ride render handler says to
 * hide that player. Nothing the renderer would draw for that player in that call is drawn.
 */
package draberio.avm_staff.mixin;

import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import draberio.avm_staff.internal.event_handler.RideStaffRenderHandler;

/**
 * Skips drawing a player who rides the staff, model and held items alike.
 */
@Mixin(class_1007.class)
public class PlayerEntityRendererMixin {

    @Inject(method = "render(Lnet/minecraft/client/network/AbstractClientPlayerEntity;FFLnet/minecraft/client/util/math/MatrixStack;"
            + "Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At("HEAD"), cancellable = true)
    private void avm_staff_commandblock$hideRider(class_742 player, float yaw, float tickDelta, class_4587 matrices,
                                                  class_4597 vertexConsumers, int light, CallbackInfo ci) {
        // The choice rests with the handler alone; when it answers false the render runs
        // unchanged.
        if (RideStaffRenderHandler.INSTANCE.shouldHidePlayer(player)) {
            ci.cancel();
        }
    }
}
