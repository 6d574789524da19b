/*
 * When the simple AI reducer is on, each mob loses at finalize-spawn every goal whose class simple
 * name contains Breed, Tempt or Panic, so those behaviours never run for it.
 */
package de.dalbevik.modules;

import de.dalbevik.config.LagShieldConfig;

import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public class MobAiReducer {

    @SubscribeEvent
    public static void onMobSpawn(FinalizeSpawnEvent event) {
        if (!LagShieldConfig.SERVER.simpleMobAiReducerEnabled.get()) return;

        if (event.getEntity() instanceof Mob mob) {
            // Drop costly goals, matched by their class name
            mob.goalSelector.getAvailableGoals().removeIf(wrappedGoal -> {
                String goalName = wrappedGoal.getGoal().getClass().getSimpleName();
                // Matching is by case-sensitive substring, so these fragments anywhere in a goal's
                // class name remove it.
                return goalName.contains("Breed") 
                    || goalName.contains("Tempt") 
                    || goalName.contains("Panic");
            });
        }
    }
}
