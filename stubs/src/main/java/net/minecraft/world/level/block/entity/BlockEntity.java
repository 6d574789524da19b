// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** A block with data of its own, such as a chest or a hopper. */
public class BlockEntity {

    private final BlockPos pos;

    public BlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getBlockPos() {
        return pos;
    }
}
