/*
 * Registers a client HUD render callback when the object is first accessed. Each frame it passes
 * the draw context and the partial tick to AbilityHudRenderer.onHudRender, and it prints any
 * exception instead of letting it propagate.
 */
package draberio.avm_staff.internal.event_handler

import dev.architectury.event.events.client.ClientGuiEvent
import net.minecraft.class_332
import net.minecraft.class_9779

object HudRenderer {

    init {
        // Register HUD rendering event
        ClientGuiEvent.RENDER_HUD.register(ClientGuiEvent.RenderHud { context: class_332, tickCounter: class_9779 ->
            try {
                val partialTicks = tickCounter.method_60637(true)
                AbilityHudRenderer.onHudRender(context, partialTicks)
            } catch (e: Exception) {
                // Safety catch to prevent rendering crashes
                e.printStackTrace()
            }
        })
    }

}
