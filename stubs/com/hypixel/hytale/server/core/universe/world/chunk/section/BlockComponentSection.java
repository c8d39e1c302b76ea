/* Stand-in for the game server API (stubs/): the block entities of one section by block index. */
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class BlockComponentSection {

    private static final ComponentType<ChunkStore, BlockComponentSection> TYPE = new ComponentType<>(BlockComponentSection.class);

    private final Map<Integer, Ref<ChunkStore>> blockReferences = new HashMap<>();
    private final Set<Integer> needsSaving = new HashSet<>();

    public static ComponentType<ChunkStore, BlockComponentSection> getComponentType() {
        return TYPE;
    }

    public Ref<ChunkStore> getBlockReference(int index) {
        return blockReferences.get(index);
    }

    public void setBlockReference(int index, Ref<ChunkStore> ref) {
        blockReferences.put(index, ref);
    }

    public Ref<ChunkStore> removeBlockReference(int index) {
        return blockReferences.remove(index);
    }

    public boolean needsSaving(int index) {
        return needsSaving.contains(index);
    }

    public void markBlockNeedsSaving(int index) {
        needsSaving.add(index);
    }
}
