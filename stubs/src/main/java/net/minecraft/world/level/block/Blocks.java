// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.level.block;

public class Blocks {

    public static final Block AIR = new Block();
    public static final Block TNT = new Block();
}
