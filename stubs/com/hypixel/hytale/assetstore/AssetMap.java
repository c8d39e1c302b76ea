/* Stand-in for the game server API (stubs/): assets by id and by index, filled by the host. */
package com.hypixel.hytale.assetstore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class AssetMap<T> {

    private final Function<T, String> idOf;
    private final List<T> assets = new ArrayList<>();
    private final Map<String, Integer> indices = new HashMap<>();

    public AssetMap(Function<T, String> idOf) {
        this.idOf = idOf;
    }

    /** Adds the asset, or replaces the one with its id at the same index. */
    public synchronized int register(T asset) {
        Integer index = indices.get(idOf.apply(asset));
        if (index != null) {
            assets.set(index, asset);
            return index;
        }
        assets.add(asset);
        indices.put(idOf.apply(asset), assets.size() - 1);
        return assets.size() - 1;
    }

    public synchronized T getAsset(String id) {
        Integer index = indices.get(id);
        return index == null ? null : assets.get(index);
    }

    public synchronized T getAsset(int index) {
        return index >= 0 && index < assets.size() ? assets.get(index) : null;
    }

    public synchronized int getIndex(String id) {
        return indices.getOrDefault(id, -1);
    }
}
