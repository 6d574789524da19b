package de.dalbevik.modules;

import de.dalbevik.LagShieldMod;
import de.dalbevik.config.LagShieldConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class RedstoneLimiter {

    /**
     * Neighbour updates per chunk in the current server tick; cleared at the end of every tick.
     */
    private static final Map<ChunkPos, Integer> updatesThisTick = new HashMap<>();

    @SubscribeEvent
    public static void onBlockUpdate(BlockEvent.NeighborNotifyEvent event) {
        // While redstone is disallowed, every neighbour notification is cancelled, not only those
        // from redstone blocks.
        if (!LagShieldMod.allowRedstone) {
            event.setCanceled(true);
            return;
        }

        if (!LagShieldConfig.SERVER.redstoneLimiterEnabled.get()) return;

        // Every update is counted; those past the limit are cancelled until the tick ends.
        int updates = updatesThisTick.merge(new ChunkPos(event.getPos()), 1, Integer::sum);
        if (updates > LagShieldConfig.SERVER.maxRedstonePerChunk.get()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        updatesThisTick.clear();
    }
}
