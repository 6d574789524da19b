// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.Level;

/** Any mob; this stand-in has no separate class for each kind of mob. */
public class Mob extends LivingEntity {

    public final GoalSelector goalSelector = new GoalSelector();
    private boolean noAi;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    /** Adds the goals this kind of mob is born with. */
    protected void registerGoals() {
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }
}
