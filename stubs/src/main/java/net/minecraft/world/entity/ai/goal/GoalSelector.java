// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {

    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    /** Goals are never run here, so their priority is not kept. */
    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(goal));
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }
}
