/*
 * Handles mob finalize-spawn events. While LagShield forbids mob spawning, natural and
 * chunk-generation spawns are cancelled. Otherwise, when the entity limiter is on and the async
 * system is off, a non-whitelisted mob is refused once its chunk already holds the mode-dependent
 * limit. getDynamicMobLimit picks that limit from the current mode and, in adaptive mode, from the
 * throttle flag.
 */
package de.dalbevik.modules;

import de.dalbevik.LagShieldMod;
import de.dalbevik.config.LagShieldConfig;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public class EntityLimiter {

    @SubscribeEvent
    public static void onMobSpawn(FinalizeSpawnEvent event) {
        if (!LagShieldMod.allowMobSpawning) {
            MobSpawnType reason = event.getSpawnType();
            if (reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION) {
                event.setSpawnCancelled(true);
                return;
            }
        }
        // The chunk cap applies only while the async system is disabled. The spawn blocking above
        // runs in either case.
        if (LagShieldConfig.SERVER.asyncSystemEnabled.get() || !LagShieldConfig.SERVER.entityLimiterEnabled.get()) {
            return;
        }
        
        if (!(event.getEntity() instanceof Mob mob)) return;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
        List<? extends String> whitelist = LagShieldConfig.SERVER.entityLimiterWhitelist.get();
        if (whitelist.contains(entityId)) return;

        ChunkPos chunkPos = new ChunkPos(mob.blockPosition());
        // Mobs are gathered within 16 blocks of the spawning mob's box, which covers its chunk
        // horizontally but reaches only 16 blocks up and down, and are then filtered to that
        // chunk.
        long count = mob.level().getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(16.0))
                        .stream()
                        .filter(e -> new ChunkPos(e.blockPosition()).equals(chunkPos))
                        .count();

        int max = getDynamicMobLimit();

        // The spawn is refused once the count reaches the limit. With a limit of 20, a chunk
        // already holding 20 mobs rejects the next one.
        if (count >= max) {
            event.setSpawnCancelled(true);
        }
    }
    
    /**
     * Any mode string not listed falls through to the adaptive rule.
     */
    public static int getDynamicMobLimit() {
        String mode = LagShieldMod.INSTANCE.getCurrentMode();

        switch (mode) {
            case "OFF":
                return LagShieldConfig.SERVER.mobLimitStatic.get();
            case "ECO":
                return LagShieldConfig.SERVER.mobLimitNormal.get(); 
            case "NORMAL":
            case "AGGRESSIVE":
                return LagShieldConfig.SERVER.mobLimitLag.get();
            case "ADAPTIVE":
            default:
                return LagShieldMod.isThrottled 
                    ? LagShieldConfig.SERVER.mobLimitLag.get() 
                    : LagShieldConfig.SERVER.mobLimitNormal.get();
        }
    }
}
