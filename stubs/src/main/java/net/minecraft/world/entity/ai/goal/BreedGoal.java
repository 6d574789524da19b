// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.entity.ai.goal;

public class BreedGoal extends Goal {
}
