/* Stand-in for the game server API (stubs/): work a system defers; the store runs it right after. */
package com.hypixel.hytale.component;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

public final class CommandBuffer<ECS> {

    private final Store<ECS> store;
    private final Deque<Consumer<Store<ECS>>> tasks = new ArrayDeque<>();

    public CommandBuffer(Store<ECS> store) {
        this.store = store;
    }

    public Store<ECS> getStore() {
        return store;
    }

    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        return store.getComponent(ref, type);
    }

    public void run(Consumer<Store<ECS>> task) {
        tasks.add(task);
    }

    public void flush() {
        while (!tasks.isEmpty()) {
            tasks.poll().accept(store);
        }
    }
}
