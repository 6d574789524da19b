package de.dalbevik.modules;

import de.dalbevik.LagShieldMod;
import de.dalbevik.config.LagShieldConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class SmartAiHandler {

    private static final String TAG_FORCE_ACTIVE = "DalbeVikForceActiveUntil";
    /** Marks a mob whose AI LagShield switched off, so that only such mobs get it back. */
    private static final String TAG_FROZEN = "DalbeVikFrozen";

    @SubscribeEvent
    public static void onMobDamage(LivingDamageEvent.Post event) {
        if (!LagShieldConfig.SERVER.smartAiEnabled.get()) return;

        LivingEntity entity = event.getEntity();
        // Only damage with a direct entity source, such as a melee hit or a projectile, extends
        // the active window.
        net.minecraft.world.entity.Entity attacker = event.getSource().getDirectEntity();

        if (entity instanceof Mob mob) {
            if (attacker != null) {
                long gameTime = mob.level().getGameTime();
                int seconds = LagShieldConfig.SERVER.aiHurtDuration.get();
                // This is stored as an absolute game time in persistent data. Example: 10 seconds
                // at game time 5000 gives 5200. The 20L keeps the product a long.
                mob.getPersistentData().putLong(TAG_FORCE_ACTIVE, gameTime + (seconds * 20L));

                if (isFrozen(mob)) {
                    // The mob is thawed at once, even when the async system is enabled.
                    setFrozen(mob, false);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        // This tick-based freezing is off whenever the async system is enabled, which then thaws
        // what was frozen here. Turned off alone, it thaws that itself.
        if (LagShieldConfig.SERVER.asyncSystemEnabled.get()) return;
        if (!LagShieldConfig.SERVER.smartAiEnabled.get()) {
            if (event.getEntity() instanceof Mob mob && isFrozen(mob)) setFrozen(mob, false);
            return;
        }

        net.minecraft.world.entity.Entity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        // Each mob is checked once per second, staggered by its own tick count.
        if (entity.tickCount % 20 != 0) return;

        if (!(entity instanceof Mob mob)) return;

        // Bosses, tamed pets and named mobs are neither frozen nor thawed here.
        if (mob instanceof net.minecraft.world.entity.boss.enderdragon.EnderDragon || 
            mob instanceof net.minecraft.world.entity.boss.wither.WitherBoss) return;

        if (mob instanceof TamableAnimal pet) {
            if (pet.isTame()) return;
        }
        
        if (mob.hasCustomName()) return;

        // Recently hurt mobs keep their AI until the stored game time passes
        CompoundTag tag = mob.getPersistentData();
        // A missing tag reads as 0, so mobs that were never hurt fall through to the radius check.
        long forceActiveUntil = tag.getLong(TAG_FORCE_ACTIVE);

        if (mob.level().getGameTime() < forceActiveUntil) {
            if (isFrozen(mob)) setFrozen(mob, false);
            return;
        }

        double radius = getDynamicAiRadius();

        boolean playerNearby = mob.level().getNearestPlayer(mob, radius) != null;

        if (playerNearby) {
            if (isFrozen(mob)) setFrozen(mob, false);
        } else {
            if (!mob.isNoAi()) setFrozen(mob, true);
        }
    }

    /** Whether LagShield switched the mob's AI off, as opposed to anyone else. */
    public static boolean isFrozen(Mob mob) {
        return mob.isNoAi() && mob.getPersistentData().getBoolean(TAG_FROZEN);
    }

    /** Switches the mob's AI off or back on, and marks it as frozen by LagShield or not. */
    public static void setFrozen(Mob mob, boolean frozen) {
        mob.setNoAi(frozen);
        mob.getPersistentData().putBoolean(TAG_FROZEN, frozen);
    }
    
    public static double getDynamicAiRadius() {
        String mode = LagShieldMod.INSTANCE.getCurrentMode();
        
        // This uses the same mode mapping as the mob limit. Unknown modes fall through to
        // ADAPTIVE.
        switch (mode) {
            case "OFF":
                return LagShieldConfig.SERVER.aiRadiusStatic.get();
            case "ECO":
                return LagShieldConfig.SERVER.aiRadiusNormal.get();
            case "NORMAL":
            case "AGGRESSIVE":
                return LagShieldConfig.SERVER.aiRadiusLag.get();
            case "ADAPTIVE":
            default:
                return LagShieldMod.isThrottled 
                    ? LagShieldConfig.SERVER.aiRadiusLag.get()
                    : LagShieldConfig.SERVER.aiRadiusNormal.get();
        }
    }
}
