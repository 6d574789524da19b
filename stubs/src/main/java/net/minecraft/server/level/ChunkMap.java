// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {

    private final Map<ChunkPos, ChunkHolder> chunks = new LinkedHashMap<>();

    ChunkHolder load(ChunkPos pos) {
        return chunks.computeIfAbsent(pos, key -> new ChunkHolder());
    }

    protected Iterable<ChunkHolder> getChunks() {
        return chunks.values();
    }

    int size() {
        return chunks.size();
    }
}
