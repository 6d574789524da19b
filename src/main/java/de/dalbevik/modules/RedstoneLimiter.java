package de.dalbevik.modules;

import de.dalbevik.LagShieldMod;
import de.dalbevik.config.LagShieldConfig;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class RedstoneLimiter {

    @SubscribeEvent
    public static void onBlockUpdate(BlockEvent.NeighborNotifyEvent event) {
        // While redstone is disallowed, every neighbour notification is cancelled, not only those
        // from redstone blocks.
        if (!LagShieldMod.allowRedstone) {
            event.setCanceled(true);
            return;
        }

        if (!LagShieldConfig.SERVER.redstoneLimiterEnabled.get()) return;

    }
}
