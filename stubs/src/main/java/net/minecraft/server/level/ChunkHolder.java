// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

/** A loaded chunk; every loaded chunk of this stand-in ticks. */
public class ChunkHolder {

    private final LevelChunk chunk = new LevelChunk();

    public LevelChunk getTickingChunk() {
        return chunk;
    }
}
