/*
 * When fast despawn is on, each server-side arrow tick discards arrows that are older than the
 * configured seconds and stuck in the ground.
 */
package de.dalbevik.modules;

import de.dalbevik.config.LagShieldConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ProjectileOptimizer {

    @SubscribeEvent
    public static void onProjectileTick(EntityTickEvent.Pre event) {
        if (!LagShieldConfig.SERVER.fastProjectileDespawn.get()) return;
        if (event.getEntity().level().isClientSide()) return;

        if (event.getEntity() instanceof AbstractArrow arrow) {
            int maxSeconds = LagShieldConfig.SERVER.projectileDespawnTime.get();
            
            // Seconds convert to ticks at 20 per second, so 30 seconds targets arrows older than
            // 600 ticks.
            if (arrow.tickCount > (maxSeconds * 20)) {
                // The in-ground state is read back from the arrow's save data
                CompoundTag tag = new CompoundTag();
                // A fresh tag is filled on every tick for each old arrow until it lands, because
                // the ground state is only read this way.
                arrow.addAdditionalSaveData(tag);
                if (tag.getBoolean("inGround")) {
                    arrow.discard();
                }
            }
        }
    }
}
