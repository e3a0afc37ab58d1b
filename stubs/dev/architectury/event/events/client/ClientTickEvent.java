// Stand-in for Architectury's ClientTickEvent (dev.architectury.event.events.client.ClientTickEvent).
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.class_310;

public interface ClientTickEvent<T> {
    Event<Client> CLIENT_POST = EventFactory.of(listeners -> client -> {
        for (Client listener : listeners) {
            listener.tick(client);
        }
    });

    void tick(T instance);

    @FunctionalInterface
    interface Client extends ClientTickEvent<class_310> {
    }
}
