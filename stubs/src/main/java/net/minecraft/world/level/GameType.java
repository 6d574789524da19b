// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, SPECTATOR
}
