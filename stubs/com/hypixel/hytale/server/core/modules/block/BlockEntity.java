/* Stand-in for the game server API (stubs/): creates the block entity of a block whose type has a state. */
package com.hypixel.hytale.server.core.modules.block;

import com.hypixel.hytale.builtin.adventure.farming.states.TilledSoilBlock;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public final class BlockEntity {

    private BlockEntity() {}

    /** The block's entity, spawned now if it has none; null when its type has no state. */
    public static Ref<ChunkStore> ensureBlockEntity(Store<ChunkStore> store, Ref<ChunkStore> sectionRef,
                                                    BlockComponentSection section, int x, int y, int z,
                                                    BlockType type, int filler) {
        int index = ChunkUtil.indexBlock(x, y, z);
        Ref<ChunkStore> existing = section.getBlockReference(index);
        if (existing != null && existing.isValid()) return existing;
        if (!type.hasTilledSoilState()) return null;
        Holder<ChunkStore> holder = new Holder<ChunkStore>()
                .add(BlockModule.BlockStateInfo.getComponentType(), new BlockModule.BlockStateInfo(index, sectionRef))
                .add(TilledSoilBlock.getComponentType(), new TilledSoilBlock());
        return store.addEntity(holder, AddReason.SPAWN, ref -> section.setBlockReference(index, ref));
    }
}
