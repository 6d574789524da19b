// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** A kind of block; this stand-in gives each kind a single state. */
public class Block {

    private final BlockState defaultState = new BlockState(this);

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
