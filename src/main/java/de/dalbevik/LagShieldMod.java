/*
 * Server-side NeoForge entry point that throttles world activity when load is high. The
 * constructor registers the server config, builds the shared AsyncSystem and subscribes this
 * instance and the module classes to the game event bus. After every server tick, a 20-tick loop
 * picks the operating mode, updates stressLevel and sets the public static switches. A 10-tick
 * loop refreshes the async per-chunk mob counts, which onSpawn reads to cancel mob spawns in
 * crowded chunks; onEntityLeave removes mobs from that cache. performSmartClear discards items, XP
 * orbs and unprotected mobs, and runs on a timer in AGGRESSIVE mode.
 */
package de.dalbevik;

import de.dalbevik.commands.LagShieldCommand;
import de.dalbevik.config.LagShieldConfig;
import de.dalbevik.modules.AsyncSystem;
import de.dalbevik.modules.EntityLimiter;
import de.dalbevik.modules.ExplosionOptimizer;
import de.dalbevik.modules.FallingBlockLimiter;
import de.dalbevik.modules.MobAiReducer;
import de.dalbevik.modules.ProjectileOptimizer;
import de.dalbevik.modules.RedstoneLimiter;
import de.dalbevik.modules.SmartAiHandler;
import de.dalbevik.modules.SpeedLimiter;
import de.dalbevik.modules.VehicleMotionReducer;
import de.dalbevik.modules.WorldCleaner;
import de.dalbevik.modules.XpOrbMerger;
import de.dalbevik.util.ChatUtil;
import de.dalbevik.util.LagShieldLogger;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("lagshield")
public class LagShieldMod {

    /**
     * Set in the constructor so static code can reach the one running instance, for example to
     * call setManualMode or performSmartClear.
     */
    public static LagShieldMod INSTANCE;
    public static final Logger LOGGER = LoggerFactory.getLogger("LagShield");

    // Adaptive State
    public static double stressLevel = 0.0; // 0.0 to 1.0
    /**
     * Written by the apply*Settings methods; in ADAPTIVE mode it flips only when stressLevel
     * crosses 0.5.
     */
    public static boolean isThrottled = false;

    // Global Switches
    public static boolean allowRedstone = true;
    /**
     * These switches, with allowRedstone above, are always written together: all true from
     * applyEcoSettings and all false from applyThrottledSettings.
     */
    public static boolean allowPhysics = true;
    public static boolean allowMobSpawning = true;
    public static boolean allowExplosions = true;

    /**
     * Null until the first enabled tick, then holds either the uppercased config mode or the
     * manual mode exactly as it was passed in.
     */
    private String currentMode = null;
    private int tickCounter = 0;
    /**
     * Wall-clock milliseconds of the last aggressive clear; starting at 0 makes the first
     * AGGRESSIVE cycle clear at once.
     */
    private long lastSmartClearTime = 0;
    private final AsyncSystem asyncSystem;
    /**
     * Starts at -1, so a stress of 0% is not reported at first (difference 1, no tier crossed);
     * the first report comes once stress reaches 5%, a difference of 6.
     */
    private int lastReportedStress = -1;
    /**
     * Overrides the config mode when non-null, and passing null hands control back to the config.
     * The ADAPTIVE check ignores case, but the switch cases match only uppercase names.
     */
    private String manualMode = null;

    public LagShieldMod(ModContainer container, IEventBus modEventBus) {
        INSTANCE = this;

        // Initialize logger
        LagShieldLogger.init();
        // The logger is initialised before anything else so that the constructor's own messages
        // can be written.
        LagShieldLogger.info("LagShield v1.0 Logger initialized.");

        container.registerConfig(ModConfig.Type.SERVER, LagShieldConfig.SERVER_SPEC, "lagshield-server.toml");

        this.asyncSystem = new AsyncSystem();

        // Registering the instance subscribes its @SubscribeEvent methods; onRegisterCommands has
        // no annotation, so it is added as an explicit listener on the next line.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);

        // Register Modules
        NeoForge.EVENT_BUS.register(WorldCleaner.class);
        // Modules are registered as classes, like WorldCleaner above, so only their static
        // @SubscribeEvent methods receive events.
        NeoForge.EVENT_BUS.register(XpOrbMerger.class);
        NeoForge.EVENT_BUS.register(SmartAiHandler.class);
        NeoForge.EVENT_BUS.register(EntityLimiter.class);
        NeoForge.EVENT_BUS.register(SpeedLimiter.class);
        NeoForge.EVENT_BUS.register(ProjectileOptimizer.class);
        NeoForge.EVENT_BUS.register(FallingBlockLimiter.class);
        NeoForge.EVENT_BUS.register(RedstoneLimiter.class);
        NeoForge.EVENT_BUS.register(ExplosionOptimizer.class);
        NeoForge.EVENT_BUS.register(VehicleMotionReducer.class);
        NeoForge.EVENT_BUS.register(MobAiReducer.class);
    }

    public void onRegisterCommands(RegisterCommandsEvent event) {
        LagShieldCommand.register(event.getDispatcher());
    }

    /**
     * Takes effect at the next 20-tick cycle, when runLoopLogic reads it.
     */
    public void setManualMode(String mode) {
        this.manualMode = mode;
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // While the master switch is off, every tick restores all switches to allowed and stress
        // to 0, and tickCounter does not advance.
        if (!LagShieldConfig.SERVER.masterSwitch.get()) {
            resetAllSwitches();
            return;
        }

        MinecraftServer server = event.getServer();
        if (server == null)
            return;

        // Seeds the mode on the first enabled tick so that getCurrentMode has a value before the
        // first 20-tick cycle runs.
        if (currentMode == null) {
            currentMode = LagShieldConfig.SERVER.operatingMode.get().toUpperCase();
            LagShieldLogger.info("LagShield: Initial operating mode set to " + currentMode);
        }

        tickCounter++;

        // Runs on ticks 20, 40, 60 and so on, which is once a second at the normal 20 TPS.
        if (tickCounter % 20 == 0) {
            runLoopLogic(server);
        }

        // Mob counts are refreshed twice as often as the mode logic runs, so the spawn checks work
        // from counts at most 10 ticks old.
        if (tickCounter % 10 == 0 && LagShieldConfig.SERVER.asyncSystemEnabled.get()) {
            asyncSystem.update(server);
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        LagShieldLogger.info("Server stopping. Flushing logs...");
        // Flushes pending log output before the server shuts down.
        LagShieldLogger.shutdown();
    }

    private void runLoopLogic(MinecraftServer server) {
        long currentTime = System.currentTimeMillis();

        currentMode = (manualMode != null) ? manualMode : LagShieldConfig.SERVER.operatingMode.get().toUpperCase();

        // Only ADAPTIVE computes stress from load; every other mode starts the cycle at zero
        // stress.
        if ("ADAPTIVE".equalsIgnoreCase(currentMode)) {
            calculateAdaptiveState(server);
        } else {
            // The fixed modes drop the stress that ADAPTIVE or AGGRESSIVE left; AGGRESSIVE pins it
            // again below.
            stressLevel = 0.0;
        }

        // Logic for operating modes
        switch (currentMode) {
            // The clear is gated by wall-clock time but checked only once per 20-tick cycle, so
            // clears come at most every 30 s and often a little later.
            case "AGGRESSIVE":
                applyAggressiveSettings();
                if (currentTime - lastSmartClearTime > 30000) {
                    lastSmartClearTime = currentTime;
                    String result = performSmartClear(server);
                    ChatUtil.broadcastAdmin("§c[Aggressive Mode] " + result);
                }
                break;
            case "NORMAL":
                applyThrottledSettings();
                break;
            case "ECO":
                applyEcoSettings();
                break;
            // ADAPTIVE has no case because calculateAdaptiveState has already applied its
            // settings; an unknown mode leaves the switches as they were.
            case "OFF":
                applyStaticSettings();
                break;
        }
    }

    private void calculateAdaptiveState(MinecraftServer server) {
        // Converts nanoseconds to milliseconds; for example, 62,500,000 ns gives 62.5 MSPT.
        double currentMSPT = server.getAverageTickTimeNanos() / 1000000.0;

        boolean lagDetected = LagShieldConfig.SERVER.triggerByMspt.get()
                && currentMSPT > LagShieldConfig.SERVER.lagThresholdMSPT.get();
        boolean highPlayerCount = LagShieldConfig.SERVER.triggerByPlayers.get() &&
                server.getPlayerList().getPlayerCount() >= LagShieldConfig.SERVER.playerThreshold.get();

        // With hybrid logic on, both triggers must fire. A trigger that is disabled counts as
        // false, so it then blocks throttling entirely.
        boolean shouldThrottle = LagShieldConfig.SERVER.useHybridLogic.get() ? (lagDetected && highPlayerCount)
                : (lagDetected || highPlayerCount);

        // Stress moves by 0.05 per cycle, so it takes roughly ten cycles from 0.0 to pass 0.5 and
        // about twenty to span the full range.
        if (shouldThrottle) {
            // Ramp up stress
            stressLevel = Math.min(1.0, stressLevel + 0.05);
        } else {
            // Decay stress
            stressLevel = Math.max(0.0, stressLevel - 0.05);
        }

        // Switch throttled state when stress crosses the midpoint
        boolean newThrottledState = stressLevel > 0.5;
        // Settings are applied only on a crossing. Entering ADAPTIVE from NORMAL (throttled,
        // stress 0) therefore applies eco settings on the first cycle.
        if (newThrottledState != isThrottled) {
            isThrottled = newThrottledState;
            if (isThrottled) {
                LagShieldLogger.info(String.format(
                        "LagShield [ADAPTIVE]: High load detected (MSPT: %.2f, Players: %d). Entering Throttled State.",
                        currentMSPT, server.getPlayerList().getPlayerCount()));
                applyThrottledSettings();
            } else {
                LagShieldLogger.info("LagShield [ADAPTIVE]: Server load is stable. Entering Eco State.");
                applyEcoSettings();
            }
        }

        logModulation(server, currentMSPT);
    }

    private void logModulation(MinecraftServer server, double currentMSPT) {
        // Stress is truncated to a whole percent; for example, 0.37 becomes 37.
        int currentPercent = (int) (stressLevel * 100);
        boolean fivePercentChange = Math.abs(currentPercent - lastReportedStress) >= 5;
        // The tier boundaries are 25% and 75%, crossed in either direction, and any crossing
        // forces a report even when the change is under 5 points.
        boolean tierChange = (lastReportedStress < 25 && currentPercent >= 25) ||
                (lastReportedStress < 75 && currentPercent >= 75) ||
                (lastReportedStress >= 75 && currentPercent < 75) ||
                (lastReportedStress >= 25 && currentPercent < 25);

        if (fivePercentChange || tierChange) {
            // The label follows the same 0.5 midpoint as the throttled state.
            String task = stressLevel > 0.5 ? "Applying Stricter Limits" : "Relaxing Limits";
            LagShieldLogger.broadcastModulation(server, stressLevel, currentMSPT, task);
            lastReportedStress = currentPercent;
        }
    }

    private void applyEcoSettings() {
        allowRedstone = true;
        allowPhysics = true;
        allowMobSpawning = true;
        allowExplosions = true;
        isThrottled = false;
    }

    private void applyThrottledSettings() {
        allowRedstone = false;
        allowPhysics = false;
        allowMobSpawning = false;
        allowExplosions = false;
        isThrottled = true;
    }

    /**
     * Pins stress at full so that spawn limits in onSpawn tighten to their minimum; the next
     * non-AGGRESSIVE cycle resets stress to 0.
     */
    private void applyAggressiveSettings() {
        applyThrottledSettings();
        stressLevel = 1.0;
    }

    private void applyStaticSettings() {
        applyEcoSettings();
    }

    private void resetAllSwitches() {
        applyEcoSettings();
        stressLevel = 0.0;
    }

    @SubscribeEvent
    public void onSpawn(EntityJoinLevelEvent event) {
        // Spawn filtering runs only in server levels.
        if (event.getLevel().isClientSide())
            return;

        if (!(event.getEntity() instanceof Mob))
            return;

        // VIP types listed in the config always skip the density limit.
        if (isVIP(event.getEntity()))
            return;

        // Density check using cached async mob counts
        if (LagShieldConfig.SERVER.asyncSystemEnabled.get() && LagShieldConfig.SERVER.asyncDensityAnalysis.get()) {
            ChunkPos pos = event.getEntity().chunkPosition();
            int currentCount = asyncSystem.getCachedMobCount(pos);
            int max = LagShieldConfig.SERVER.maxMobsPerChunk.get();

            // The limit shrinks linearly from max at stress 0 to 5 at stress 1. With max 20 and
            // stress 0.5 this is 20 - 7.5 = 12.5, truncated to 12. When max is below 5, stress
            // raises the limit instead.
            int dynamicMax = (int) (max - (stressLevel * (max - 5)));

            // The spawn is cancelled only when the cached count is strictly above the limit, so a
            // chunk may hold exactly dynamicMax mobs.
            if (currentCount > dynamicMax) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide())
            return;
        if (event.getEntity() instanceof Mob) {
            // Keeps the cached counts from counting mobs that are gone until the next refresh.
            asyncSystem.removeMob(event.getEntity().getUUID());
        }
    }

    /**
     * Walks every loaded level and returns a one-line summary; XP orbs are counted together with
     * items.
     */
    public String performSmartClear(MinecraftServer server) {
        int mobsRemoved = 0;
        int itemsRemoved = 0;

        for (ServerLevel level : server.getAllLevels()) {
            // Copied first, since discarding an entity removes it from the level's live view.
            List<Entity> entities = new ArrayList<>();
            level.getAllEntities().forEach(entities::add);
            for (Entity entity : entities) {
                // Items and orbs are handled first and skip the mob checks with continue.
                if (LagShieldConfig.SERVER.clearItemsOnForce.get() && entity instanceof ItemEntity) {
                    entity.discard();
                    itemsRemoved++;
                    continue;
                }
                if (LagShieldConfig.SERVER.clearXpOnForce.get() && entity instanceof ExperienceOrb) {
                    entity.discard();
                    itemsRemoved++;
                    continue;
                }

                if (entity instanceof Mob mob) {
                    String typeName = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();

                    // Blacklisted types are removed before any protection is checked, so even VIP,
                    // named or tamed mobs of those types are discarded.
                    if (LagShieldConfig.SERVER.forceClearMobBlacklist.get().contains(typeName)) {
                        mob.discard();
                        mobsRemoved++;
                        continue;
                    }

                    // The checks below are protections; a mob that passes none of them falls
                    // through to removal.
                    if (isVIP(mob))
                        continue;
                    if (LagShieldConfig.SERVER.forceClearMobWhitelist.get().contains(typeName))
                        continue;
                    if (LagShieldConfig.SERVER.protectNamedMobs.get() && mob.hasCustomName())
                        continue;
                    if (LagShieldConfig.SERVER.protectTamedMobs.get() &&
                            mob instanceof TamableAnimal tamable && tamable.isTame())
                        continue;
                    if (LagShieldConfig.SERVER.protectVillagers.get() &&
                            (mob instanceof Villager || mob instanceof WanderingTrader))
                        continue;

                    mob.discard();
                    mobsRemoved++;
                }
            }
        }
        return "Removed " + mobsRemoved + " mobs and " + itemsRemoved + " items.";
    }

    public static boolean isVIP(Entity e) {
        // Builds the registry id of the entity type as a namespace:path string, which is the form
        // the VIP list is matched against.
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
        return LagShieldConfig.SERVER.vipList.get().contains(id);
    }

    public String getCurrentMode() {
        // Before the first enabled tick this returns the config value as written, without
        // uppercasing.
        return currentMode != null ? currentMode : LagShieldConfig.SERVER.operatingMode.get();
    }

    public AsyncSystem getAsyncSystem() {
        return asyncSystem;
    }
}
