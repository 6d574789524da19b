// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Mob {

    private boolean tame;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal());
        goalSelector.addGoal(1, new PanicGoal());
        goalSelector.addGoal(2, new BreedGoal());
        goalSelector.addGoal(3, new TemptGoal());
    }

    public boolean isTame() {
        return tame;
    }

    /**
     * This stub ignores applyTamingSideEffects, while the game applies taming side effects when it
     * is true.
     */
    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
    }
}
