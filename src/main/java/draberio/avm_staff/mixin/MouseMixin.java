package draberio.avm_staff.mixin;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import draberio.avm_staff.internal.event_handler.CommandBlockMouseHandler;

/**
 * Gives the staff's mouse handler the first look at every button and wheel event; an event it
 * consumes never reaches the game.
 */
@Mixin(class_312.class)
public class MouseMixin {

    @Inject(method = "onMouseButton", at = @At("HEAD"), cancellable = true)
    private void avm_staff_commandblock$mouseButton(long window, int button, int action, int mods, CallbackInfo ci) {
        // Action is passed so the handler can tell press from release. True cancels the game's own
        // handling of the event.
        if (CommandBlockMouseHandler.INSTANCE.handleButton(button, action)) {
            ci.cancel();
        }
    }

    @Inject(method = "onMouseScroll", at = @At("HEAD"), cancellable = true)
    private void avm_staff_commandblock$mouseScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        // Only the vertical wheel is handed on. Horizontal scrolling always reaches the game.
        if (CommandBlockMouseHandler.INSTANCE.handleScroll(vertical)) {
            ci.cancel();
        }
    }
}
