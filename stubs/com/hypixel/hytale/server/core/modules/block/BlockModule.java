/* Stand-in for the game server API (stubs/): where a block entity sits. */
package com.hypixel.hytale.server.core.modules.block;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public final class BlockModule {

    private BlockModule() {}

    public static final class BlockStateInfo {
        private static final ComponentType<ChunkStore, BlockStateInfo> TYPE = new ComponentType<>(BlockStateInfo.class);

        private final int index;
        private final Ref<ChunkStore> sectionRef;

        public BlockStateInfo(int index, Ref<ChunkStore> sectionRef) {
            this.index = index;
            this.sectionRef = sectionRef;
        }

        public static ComponentType<ChunkStore, BlockStateInfo> getComponentType() {
            return TYPE;
        }

        public int getIndex() {
            return index;
        }

        public Ref<ChunkStore> getSectionRef() {
            return sectionRef;
        }
    }
}
