/*
 * Stand-in for the game server API (stubs/): writes a block. A type with a state keeps the
 * block's entity or spawns one; a type without removes it. The settings flags are not modelled.
 */
package com.hypixel.hytale.server.core.universe.world.chunk;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.modules.block.BlockEntity;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public final class BlockOperations {

    private BlockOperations() {}

    public static void setBlock(ChunkStore chunkStore, Ref<ChunkStore> sectionRef, int x, int y, int z,
                                int blockId, BlockType blockType, int rotation, int filler, int settings) {
        Store<ChunkStore> store = chunkStore.getStore();
        BlockComponentSection components = store.getComponent(sectionRef, BlockComponentSection.getComponentType());
        int index = ChunkUtil.indexBlock(x, y, z);
        store.getComponent(sectionRef, BlockSection.getComponentType()).set(index, blockId, rotation, filler);
        if (blockType.hasTilledSoilState()) {
            BlockEntity.ensureBlockEntity(store, sectionRef, components, x, y, z, blockType, filler);
        } else {
            Ref<ChunkStore> old = components.removeBlockReference(index);
            if (old != null && old.isValid()) store.removeEntity(old, RemoveReason.REMOVE);
        }
    }
}
