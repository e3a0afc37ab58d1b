// Stand-in for Fabric API's Event (net.fabricmc.fabric.api.event.Event): a listener list and an invoker that calls every listener.
package net.fabricmc.fabric.api.event;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Fabric API has no Event.create; its EventFactory builds events.
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    private Event(Function<List<T>, T> invokerFactory) {
        invoker = invokerFactory.apply(Collections.unmodifiableList(listeners));
    }

    /** The invoker factory gets the live listener list and builds one T that calls them all. */
    public static <T> Event<T> create(Function<List<T>, T> invokerFactory) {
        return new Event<>(invokerFactory);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
