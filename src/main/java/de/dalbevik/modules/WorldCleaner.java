/*
 * Runs a repeating item-clear cycle from the server tick. A tick counter is turned once per second
 * into the seconds left in the configured interval. Warnings go out at configured remaining times,
 * and when the cycle wraps, runTimedCleaner discards old, non-blacklisted dropped items across all
 * levels. The counter and the last handled second are static and shared by every call.
 */
package de.dalbevik.modules;

import de.dalbevik.config.LagShieldConfig;
import de.dalbevik.util.ChatUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorldCleaner {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(WorldCleaner.class);
    /**
     * Counts only ticks while the cleaner is enabled, so disabling it also pauses the cycle.
     */
    private static long tickCounter = 0;
    /**
     * Last seconds-left value handled, which guards against acting twice on the same value.
     */
    private static int lastSecondChecked = -1;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!LagShieldConfig.SERVER.worldCleanerEnabled.get()) return;
        
        MinecraftServer server = event.getServer();
        if (server == null) return;

        tickCounter++;
        
        // Evaluate once per second
        if (tickCounter % 20 != 0) return;
        
        int intervalMinutes = LagShieldConfig.SERVER.worldCleanerInterval.get();
        int intervalSeconds = intervalMinutes * 60;
        
        long totalSeconds = tickCounter / 20;
        // Example: a 5-minute interval is 300 seconds. At tick 6000, totalSeconds is 300,
        // secondsIntoCycle 0 and secondsLeft 300, which triggers the clean. At tick 5980,
        // secondsLeft is 1.
        long secondsIntoCycle = totalSeconds % intervalSeconds;
        long secondsLeft = intervalSeconds - secondsIntoCycle;
        
        // Logged once per 60 seconds of counted time.
        if (totalSeconds % 60 == 0) {
            LOGGER.info("LagShield WorldCleaner: {} seconds left until timed clean.", secondsLeft);
        }
        
        if (secondsLeft == lastSecondChecked) return;
        lastSecondChecked = (int) secondsLeft;
        
        if (secondsLeft == intervalSeconds || secondsLeft == 0) {
            if (totalSeconds > 1) {
                int removed = runTimedCleaner(server);
                if (removed > 0) {
                    ChatUtil.broadcast("§a✔ §7Automatic Timed Clean removed " + removed + " old items.");
                }
            }
            // Returning here skips the warnings for the clean second itself.
            return;
        }

        List<? extends Integer> warnings = LagShieldConfig.SERVER.cleanWarningTimes.get();
        // Warnings match exact seconds-left values from config. An entry of 60 shows at one minute
        // left.
        if (warnings.contains((int) secondsLeft)) {
            
            // Ten seconds or less shows red, and more shows yellow.
            String color = (secondsLeft <= 10) ? "§c" : "§e"; 
            String timeString;
            
            // Whole minutes are floored, so 90 seconds left reads as 1 minute.
            if (secondsLeft >= 60) {
                long minutes = secondsLeft / 60;
                timeString = minutes + " minute" + (minutes > 1 ? "s" : "");
            } else {
                timeString = secondsLeft + " second" + (secondsLeft > 1 ? "s" : "");
            }

            String msg = color + "⚠ §lItem Clean §r" + color + "in " + timeString + "...";
            
            ChatUtil.broadcastActionBar(msg);
            
            // The chat line goes out only at a minute or more, or at 5 seconds or less. Values in
            // between get the action bar alone.
            if (secondsLeft >= 60 || secondsLeft <= 5) {
                ChatUtil.broadcast("§eNext item clean in " + timeString + ".");
            }
        }
    }

    /**
     * Returns how many item entities were discarded. Items younger than the configured age in
     * seconds, converted to ticks at 20 per second, stay, as do items whose registry id is
     * blacklisted.
     */
    public static int runTimedCleaner(MinecraftServer server) {
        int itemsRemoved = 0;
        int minAgeTicks = LagShieldConfig.SERVER.itemMinAge.get() * 20;
        List<? extends String> blacklist = LagShieldConfig.SERVER.cleanerBlacklist.get();

        for (ServerLevel level : server.getAllLevels()) {
            // Copied first, since discarding an entity removes it from the level's live view.
            List<net.minecraft.world.entity.Entity> entities = new ArrayList<>();
            level.getAllEntities().forEach(entities::add);
            for (net.minecraft.world.entity.Entity entity : entities) {
                if (entity instanceof ItemEntity itemEntity) {
                    if (itemEntity.getAge() >= minAgeTicks) {
                        String id = BuiltInRegistries.ITEM.getKey(itemEntity.getItem().getItem()).toString();
                        // The blacklist holds item registry ids as strings, compared exactly with
                        // the item's key.
                        if (blacklist.contains(id)) continue;
                        
                        itemEntity.discard();
                        itemsRemoved++;
                    }
                }
            }
        }
        return itemsRemoved;
    }
}
