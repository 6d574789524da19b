// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A column of 16 by 16 blocks. */
public record ChunkPos(int x, int z) {

    public ChunkPos(BlockPos pos) {
        this(pos.x() >> 4, pos.z() >> 4);
    }
}
