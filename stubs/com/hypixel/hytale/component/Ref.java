/* Stand-in for the game server API (stubs/): a handle to one entity of a store. */
package com.hypixel.hytale.component;

public final class Ref<ECS> {

    private final Store<ECS> store;

    Ref(Store<ECS> store) {
        this.store = store;
    }

    public Store<ECS> getStore() {
        return store;
    }

    public boolean isValid() {
        return store.contains(this);
    }
}
