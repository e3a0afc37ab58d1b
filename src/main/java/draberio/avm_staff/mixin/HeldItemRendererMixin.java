package draberio.avm_staff.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import draberio.avm_staff.internal.event_handler.RideStaffRenderHandler;

/**
 * Hides the held command staff while its holder rides it; the ride model draws the staff instead.
 * Both the first-person hands and the third-person held-item feature go through this method.
 */
@Mixin(class_759.class)
public class HeldItemRendererMixin {

    /**
     * The descriptor must match the target signature exactly, or the injection fails at load.
     * Cancelling at HEAD draws nothing for that stack in any transformation mode.
     */
    @Inject(method = "renderItem(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/item/ItemStack;"
            + "Lnet/minecraft/client/render/model/json/ModelTransformationMode;ZLnet/minecraft/client/util/math/MatrixStack;"
            + "Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At("HEAD"), cancellable = true)
    private void avm_staff_commandblock$hideRiddenStaff(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded,
                                                        class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        // Only the handler decides. Every other item and entity renders as usual.
        if (RideStaffRenderHandler.INSTANCE.shouldHideHeldStaff(entity, stack)) {
            ci.cancel();
        }
    }
}
