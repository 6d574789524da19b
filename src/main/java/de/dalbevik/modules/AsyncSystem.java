/*
 * Culls mob AI and counts mobs per chunk in two phases. First, update copies every mob's UUID,
 * position, chunk, AI state and VIP flag on the server thread. Then the AI and density passes run
 * on a worker thread against that copy and write their results into shared concurrent sets and a
 * concurrent map. Finally, applyAi is queued back onto the server thread to freeze or thaw mobs
 * through SmartAiHandler, after which the working flag clears so the next update can start. The
 * getters read the latest results without waiting for a pass.
 */
package de.dalbevik.modules;

import de.dalbevik.LagShieldMod;
import de.dalbevik.config.LagShieldConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public class AsyncSystem {

    /**
     * Mob counts per chunk from the last density pass. The whole map is replaced each pass, so a
     * chunk with no mobs is absent and reads as 0.
     */
    private final Map<ChunkPos, Integer> densityCache = new ConcurrentHashMap<>();
    
    /**
     * Mob UUIDs chosen by the last AI pass. toFreeze holds far mobs that still have AI, and toThaw
     * holds near mobs that have none. calculateAi refills both and applyAi reads them.
     */
    private final Set<UUID> toFreeze = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Set<UUID> toThaw = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * UUIDs frozen through applyAi, kept only for the frozen count. thawAll clears it and
     * removeMob prunes single entries.
     */
    private final Set<UUID> allFrozenMobs = Collections.newSetFromMap(new ConcurrentHashMap<>());
    
    /**
     * Set on the server thread before a pass starts and cleared by the task queued back onto it.
     * While it is set, further update calls return early, so only one off-thread pass runs at a
     * time.
     */
    private boolean isWorking = false;

    public void update(MinecraftServer server) {
        double stressLevel = LagShieldMod.stressLevel;
        // Below 0.05 stress nothing is recomputed: frozen mobs get their AI back, and the density
        // counts stay as they were.
        if (stressLevel < 0.05) {
            thawAll(server);
            return;
        }
        if (isWorking) return;

        isWorking = true;

        List<MobSnapshot> mobData = new ArrayList<>();
        List<Vec3> playerPositions = new ArrayList<>();
        boolean doAi = LagShieldConfig.SERVER.asyncAiCulling.get();
        boolean doDensity = LagShieldConfig.SERVER.asyncDensityAnalysis.get();
        // With AI culling off, mobs frozen earlier get their AI back.
        if (!doAi) thawAll(server);

        if (!doAi && !doDensity) {
            isWorking = false;
            return;
        }

        // Snapshot on the server thread; the heavy work runs off-thread on this copy
        for (ServerLevel level : server.getAllLevels()) {
            if (doAi) {
                for (ServerPlayer p : level.players()) {
                    playerPositions.add(p.position());
                }
            }
            // Mobs are collected from every level, even when only density is wanted. Players are
            // collected only when AI culling is on.
            level.getEntities().getAll().forEach(entity -> {
                if (entity instanceof Mob mob) {
                    mobData.add(new MobSnapshot(
                        mob.getUUID(), 
                        mob.position(), 
                        mob.chunkPosition(), 
                        mob.isNoAi(),
                        LagShieldMod.isVIP(mob)
                    ));
                }
            });
        }

        // The finally block queues applyAi and the flag reset even if a pass throws, so isWorking
        // cannot stay stuck at true.
        CompletableFuture.runAsync(() -> {
            try {
                if (doAi) calculateAi(mobData, playerPositions, stressLevel);
                if (doDensity) calculateDensity(mobData);
            } finally {
                server.execute(() -> {
                    applyAi(server);
                    isWorking = false;
                });
            }
        });
    }

    private void calculateAi(List<MobSnapshot> mobs, List<Vec3> players, double stress) {
        toFreeze.clear();
        toThaw.clear();
        
        // Active range shrinks from 45 blocks as stress rises
        double range = 45.0 - (stress * 35.0);
        // Example: stress 0.5 gives a range of 45 − 17.5 = 27.5 blocks, which is compared squared
        // (756.25) so no square root is taken per player. Stress 1.0 leaves 10 blocks.
        double rangeSq = range * range;

        for (MobSnapshot mob : mobs) {
            // VIP mobs are never queued to freeze or thaw.
            if (mob.isVip) {
                continue;
            }

            boolean nearPlayer = false;
            for (Vec3 pPos : players) {
                if (pPos.distanceToSqr(mob.pos) < rangeSq) {
                    nearPlayer = true;
                    break;
                }
            }

            if (nearPlayer) {
                // Only mobs whose state must change are queued: near mobs without AI are thawed
                // and far mobs with AI are frozen.
                if (mob.noAi) toThaw.add(mob.uuid);
            } else {
                if (!mob.noAi) toFreeze.add(mob.uuid);
            }
        }
    }

    private void calculateDensity(List<MobSnapshot> mobs) {
        // Counts are built in a local map, so the shared cache is emptied and refilled only at the
        // end. Example: three mobs in one chunk and one in another give entries 3 and 1.
        Map<ChunkPos, Integer> tempMap = new HashMap<>();
        for (MobSnapshot mob : mobs) {
            tempMap.merge(mob.chunkPos, 1, Integer::sum);
        }
        densityCache.clear();
        densityCache.putAll(tempMap);
    }

    private void applyAi(MinecraftServer server) {
        // The config is checked again here because it may have changed while the pass ran.
        if (!LagShieldConfig.SERVER.asyncAiCulling.get()) return;

        // Each queued UUID is looked up in every level, and only the level holding the entity
        // yields a mob.
        for (ServerLevel level : server.getAllLevels()) {
            for (UUID uuid : toFreeze) {
                Entity e = level.getEntity(uuid);
                // The isNoAi check skips mobs that already lost their AI after the snapshot was
                // taken.
                if (e instanceof Mob m && !m.isNoAi()) {
                    SmartAiHandler.setFrozen(m, true);
                    allFrozenMobs.add(uuid);
                }
            }
            for (UUID uuid : toThaw) {
                Entity e = level.getEntity(uuid);
                // Only mobs that LagShield froze are thawed; NoAi set by anyone else stays.
                if (e instanceof Mob m && SmartAiHandler.isFrozen(m)) {
                    SmartAiHandler.setFrozen(m, false);
                    allFrozenMobs.remove(uuid);
                }
            }
        }
    }

    /** Gives every mob that LagShield froze its AI back. */
    private void thawAll(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            level.getEntities().getAll().forEach(entity -> {
                if (entity instanceof Mob mob && SmartAiHandler.isFrozen(mob)) SmartAiHandler.setFrozen(mob, false);
            });
        }
        allFrozenMobs.clear();
    }

    /**
     * Drops one UUID from the frozen set so it no longer counts in getFrozenCount.
     */
    public void removeMob(UUID uuid) {
        allFrozenMobs.remove(uuid);
    }

    public int getCachedMobCount(ChunkPos pos) {
        return densityCache.getOrDefault(pos, 0);
    }

    public int getFrozenCount() {
        return allFrozenMobs.size();
    }

    public int getDensityCacheSize() {
        return densityCache.size();
    }

    public boolean isWorking() {
        return isWorking;
    }

    /**
     * Plain copy of the fields the off-thread passes read, so those passes never touch live
     * entities.
     */
    record MobSnapshot(UUID uuid, Vec3 pos, ChunkPos chunkPos, boolean noAi, boolean isVip) {}
}
