// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {

    private final ChunkMap chunkMap = new ChunkMap();

    /** The chunk at these chunk coordinates, loaded first if it is not loaded yet. */
    public LevelChunk getChunk(int x, int z) {
        return chunkMap.load(new ChunkPos(x, z)).getTickingChunk();
    }

    public int getLoadedChunksCount() {
        return chunkMap.size();
    }
}
