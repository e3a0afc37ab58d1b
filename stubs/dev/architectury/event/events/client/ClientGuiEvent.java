// Stand-in for Architectury's ClientGuiEvent (dev.architectury.event.events.client.ClientGuiEvent).
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public interface ClientGuiEvent {
    Event<RenderHud> RENDER_HUD = EventFactory.of(listeners -> (graphics, tickCounter) -> {
        for (RenderHud listener : listeners) {
            listener.renderHud(graphics, tickCounter);
        }
    });

    @FunctionalInterface
    interface RenderHud {
        void renderHud(class_332 graphics, class_9779 tickCounter);
    }
}
