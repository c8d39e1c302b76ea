/*
 * Stand-in for the game server API (stubs/): a world's chunk sections and block entities. A
 * section is an entity with ChunkSection, BlockSection and BlockComponentSection components.
 */
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.hypixel.hytale.math.util.ChunkUtil.sectionCoord;

public final class ChunkStore {

    private final World world;
    private final Store<ChunkStore> store;
    private final Map<List<Integer>, Ref<ChunkStore>> sections = new HashMap<>();

    public ChunkStore(World world, ComponentRegistry<ChunkStore> registry) {
        this.world = world;
        this.store = new Store<>(this, registry);
    }

    public World getWorld() {
        return world;
    }

    public Store<ChunkStore> getStore() {
        return store;
    }

    /** The loaded section that holds the block, or null. */
    public Ref<ChunkStore> getChunkSectionReferenceAtBlock(int x, int y, int z) {
        return sections.get(List.of(sectionCoord(x), sectionCoord(y), sectionCoord(z)));
    }

    /** Loads an empty section (all air) at section coordinates. */
    public Ref<ChunkStore> loadSection(int sectionX, int sectionY, int sectionZ) {
        Holder<ChunkStore> holder = new Holder<ChunkStore>()
                .add(ChunkSection.getComponentType(), new ChunkSection(sectionX, sectionY, sectionZ))
                .add(BlockSection.getComponentType(), new BlockSection())
                .add(BlockComponentSection.getComponentType(), new BlockComponentSection());
        Ref<ChunkStore> ref = store.addEntity(holder, AddReason.LOAD);
        sections.put(List.of(sectionX, sectionY, sectionZ), ref);
        return ref;
    }
}
