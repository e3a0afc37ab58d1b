package draberio.avm_staff.mixin;

import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import draberio.avm_staff.internal.staff.handler.CommandBlockHandler;

/**
 * Mixin to hook into server world tick for electrified entities,
 * shield domes, placement systems, toggle beams and controlled projectiles.
 */
@Mixin(class_3218.class)
public class ServerWorldMixin {

    /**
     * TAIL runs these after the world's own tick, once per world per tick.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void onWorldTick(CallbackInfo ci) {
        class_3218 world = (class_3218) (Object) this;
        // Each system is ticked in this fixed order; a later system sees state the earlier ones
        // changed this tick.
        CommandBlockHandler.Companion.tickElectrifiedEntities(world);
        CommandBlockHandler.Companion.tickShieldDomes(world);
        CommandBlockHandler.Companion.tickPlacementSystems(world);
        CommandBlockHandler.Companion.tickToggleBeams(world);
        CommandBlockHandler.Companion.tickControlledProjectiles(world);
    }
}
