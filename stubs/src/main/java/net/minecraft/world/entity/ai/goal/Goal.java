// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.entity.ai.goal;

/** One behaviour of a mob; this stand-in runs none of them. */
public abstract class Goal {
}
