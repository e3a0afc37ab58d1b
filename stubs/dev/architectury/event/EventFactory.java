// Stand-in for Architectury's EventFactory (dev.architectury.event.EventFactory): events as a listener list with an invoker that calls every listener.
package dev.architectury.event;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    /** The invoker factory gets the live listener list and builds one T that calls them all. */
    public static <T> Event<T> of(Function<List<T>, T> invokerFactory) {
        return new ListEvent<>(invokerFactory);
    }

    private static final class ListEvent<T> implements Event<T> {
        private final List<T> listeners = new CopyOnWriteArrayList<>();
        private final T invoker;

        ListEvent(Function<List<T>, T> invokerFactory) {
            invoker = invokerFactory.apply(Collections.unmodifiableList(listeners));
        }

        @Override
        public T invoker() {
            return invoker;
        }

        @Override
        public void register(T listener) {
            listeners.add(listener);
        }
    }
}
