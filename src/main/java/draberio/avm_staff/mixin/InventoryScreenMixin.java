/*
 * Sets a flag on the ride render handler while the inventory's static entity-drawing method runs:
 * true at its head and false at its return. The handler can then tell when the player preview is
 * being drawn.
 */
package draberio.avm_staff.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_332;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import draberio.avm_staff.internal.event_handler.RideStaffRenderHandler;

/**
 * Marks the inventory's player preview, so a rider still shows there.
 */
@Mixin(class_490.class)
public class InventoryScreenMixin {

    /**
     * One descriptor serves both injections, so the head and return hooks always wrap the same
     * method.
     */
    private static final String DRAW_ENTITY = "drawEntity(Lnet/minecraft/client/gui/DrawContext;IIIIIFFFLnet/minecraft/entity/LivingEntity;)V";

    @Inject(method = DRAW_ENTITY, at = @At("HEAD"))
    private static void avm_staff_commandblock$previewStart(class_332 context, int x1, int y1, int x2, int y2, int size, float f,
                                                            float mouseX, float mouseY, class_1309 entity, CallbackInfo ci) {
        RideStaffRenderHandler.INSTANCE.setGuiEntityRender(true);
    }

    /**
     * Injected at RETURN, so the flag is cleared once drawing finishes and renders outside the
     * preview see it false.
     */
    @Inject(method = DRAW_ENTITY, at = @At("RETURN"))
    private static void avm_staff_commandblock$previewEnd(class_332 context, int x1, int y1, int x2, int y2, int size, float f,
                                                          float mouseX, float mouseY, class_1309 entity, CallbackInfo ci) {
        RideStaffRenderHandler.INSTANCE.setGuiEntityRender(false);
    }
}
