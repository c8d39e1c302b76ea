/* Stand-in for the game server API (stubs/): global event handlers by event class. */
package com.hypixel.hytale.server.core.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class EventRegistry {

    private final List<Handler<?>> handlers = new ArrayList<>();

    public <E> void registerGlobal(Class<E> type, Consumer<E> handler) {
        handlers.add(new Handler<>(type, handler));
    }

    public void dispatch(Object event) {
        handlers.forEach(handler -> handler.accept(event));
    }

    private record Handler<E>(Class<E> type, Consumer<E> consumer) {
        void accept(Object event) {
            if (type.isInstance(event)) consumer.accept(type.cast(event));
        }
    }
}
