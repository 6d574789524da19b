/*
 * Builds the mod's server-side configuration schema with NeoForge's ModConfigSpec builder and
 * exposes it through two static constants. The static initializer runs the builder once through
 * the ServerConfig constructor, which defines every option inside named sections opened by push
 * and closed by pop. It keeps each returned value handle in a final field. The resulting spec is
 * what gets registered and loaded, while the ServerConfig instance is what other code reads
 * through the handles' get() once the file is loaded. The order of the define calls sets the
 * layout of the generated file, and every push must be matched by a pop.
 */
package de.dalbevik.config;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class LagShieldConfig {
    /**
     * The built spec that describes every section and key below; it is created in the static block
     * together with SERVER, so the two always belong to the same builder run.
     */
    public static final ModConfigSpec SERVER_SPEC;
    /**
     * The single shared holder of value handles, read by the rest of the mod; it is final and
     * assigned once, so every caller sees the same handles.
     */
    public static final ServerConfig SERVER;

    static {
        // configure hands a fresh builder to the ServerConfig constructor, then builds the spec
        // from everything that constructor defined; the pair's left side is the populated holder
        // and its right side is the finished spec.
        final Pair<ServerConfig, ModConfigSpec> specPair = new ModConfigSpec.Builder().configure(ServerConfig::new);
        SERVER_SPEC = specPair.getRight();
        SERVER = specPair.getLeft();
    }

    /**
     * Holds one typed handle per option rather than the values themselves, so a change made to the
     * file after loading shows up through the same handle without rebuilding this object.
     */
    public static class ServerConfig {
        public final ModConfigSpec.BooleanValue masterSwitch;
        public final ModConfigSpec.ConfigValue<String> operatingMode;
        public final ModConfigSpec.BooleanValue useHybridLogic;
        public final ModConfigSpec.BooleanValue triggerByMspt;
        public final ModConfigSpec.DoubleValue lagThresholdMSPT;
        public final ModConfigSpec.BooleanValue triggerByPlayers;
        public final ModConfigSpec.IntValue playerThreshold;
        public final ModConfigSpec.DoubleValue curveStartTPS;
        public final ModConfigSpec.DoubleValue curveMidTPS;
        public final ModConfigSpec.DoubleValue curveMaxTPS;
        public final ModConfigSpec.DoubleValue redstoneCutoffTPS;
        public final ModConfigSpec.DoubleValue physicsCutoffTPS;
        public final ModConfigSpec.DoubleValue explosionCutoffTPS;
        public final ModConfigSpec.DoubleValue minMobSpawnChance;
        public final ModConfigSpec.BooleanValue asyncSystemEnabled;
        public final ModConfigSpec.BooleanValue asyncAiCulling;
        public final ModConfigSpec.BooleanValue asyncDensityAnalysis;
        public final ModConfigSpec.DoubleValue aiRadiusNormal;
        public final ModConfigSpec.DoubleValue aiRadiusLag;
        public final ModConfigSpec.IntValue mobLimitNormal;
        public final ModConfigSpec.IntValue mobLimitLag;
        public final ModConfigSpec.DoubleValue aiRadiusStatic;
        public final ModConfigSpec.IntValue mobLimitStatic;
        public final ModConfigSpec.BooleanValue smartAiEnabled;
        public final ModConfigSpec.IntValue aiHurtDuration;
        public final ModConfigSpec.BooleanValue worldCleanerEnabled;
        public final ModConfigSpec.IntValue worldCleanerInterval;
        public final ModConfigSpec.IntValue itemMinAge;
        public final ModConfigSpec.ConfigValue<List<? extends Integer>> cleanWarningTimes;
        public final ModConfigSpec.ConfigValue<List<? extends String>> cleanerBlacklist;
        public final ModConfigSpec.BooleanValue xpMergerEnabled;
        public final ModConfigSpec.DoubleValue xpMergeRadius;
        public final ModConfigSpec.IntValue xpCheckInterval;
        public final ModConfigSpec.BooleanValue entityLimiterEnabled;
        public final ModConfigSpec.ConfigValue<List<? extends String>> entityLimiterWhitelist;
        public final ModConfigSpec.BooleanValue speedLimiterEnabled;
        public final ModConfigSpec.DoubleValue speedLimitRelaxed;
        public final ModConfigSpec.DoubleValue speedLimitModerate;
        public final ModConfigSpec.DoubleValue speedLimitStrict;
        public final ModConfigSpec.DoubleValue speedDamping;
        public final ModConfigSpec.DoubleValue speedLimit;
        public final ModConfigSpec.BooleanValue fastProjectileDespawn;
        public final ModConfigSpec.IntValue projectileDespawnTime;
        public final ModConfigSpec.BooleanValue fallingBlockLimiterEnabled;
        public final ModConfigSpec.IntValue maxFallingBlocksPerChunk;
        public final ModConfigSpec.BooleanValue redstoneLimiterEnabled;
        public final ModConfigSpec.IntValue maxRedstonePerChunk;
        public final ModConfigSpec.BooleanValue explosionOptimizerEnabled;
        public final ModConfigSpec.BooleanValue preventChainReaction;
        public final ModConfigSpec.BooleanValue reduceVehicleMotion;
        public final ModConfigSpec.DoubleValue vehicleSpeedLimit;
        public final ModConfigSpec.DoubleValue vehicleSpeedMultiplier;
        public final ModConfigSpec.BooleanValue simpleMobAiReducerEnabled;
        public final ModConfigSpec.BooleanValue clearItemsOnForce;
        public final ModConfigSpec.BooleanValue clearXpOnForce;
        public final ModConfigSpec.ConfigValue<List<? extends String>> forceClearMobWhitelist;
        public final ModConfigSpec.ConfigValue<List<? extends String>> forceClearMobBlacklist;
        public final ModConfigSpec.BooleanValue protectNamedMobs;
        public final ModConfigSpec.BooleanValue protectTamedMobs;
        public final ModConfigSpec.BooleanValue protectVillagers;
        public final ModConfigSpec.ConfigValue<List<? extends String>> vipList;
        public final ModConfigSpec.IntValue maxMobsPerChunk;
        public final ModConfigSpec.BooleanValue broadcastMessages;

        /**
         * Package-private, because it is reached only through the ServerConfig::new reference
         * above; each push starts a section named in the file and each pop returns to the top
         * level before the next section opens.
         */
        ServerConfig(ModConfigSpec.Builder builder) {
            // The comment given before push describes the MasterSwitch section itself. Several
            // sections reuse the key "enabled", which stays unambiguous because the full path
            // includes the section, for example MasterSwitch.enabled versus WorldCleaner.enabled.
            builder.comment("LagShield Ultimate Config - Every feature can be toggled.").push("MasterSwitch");
            masterSwitch = builder.comment("The master switch for the entire mod. If false, LagShield does nothing.").define("enabled", true);
            builder.pop();

            builder.push("AdaptiveSystem");
            // A plain define with a String default places no restriction on the text, so the mode
            // names listed in the comment are matched only where the value is read.
            operatingMode = builder.comment("The main operating mode.", "ADAPTIVE: Dynamically adjusts based on server lag.", "AGGRESSIVE, NORMAL, ECO: Manually forces a specific performance state.", "OFF: Disables the adaptive system, using static values.").define("operatingMode", "ADAPTIVE");
            // The field is named useHybridLogic but the key in the file is requireBothConditions;
            // true means both the MSPT and player conditions must hold, false means either one is
            // enough.
            useHybridLogic = builder.comment("Logic for ADAPTIVE mode.", "False (OR): Throttles if EITHER lag OR high player count is detected.", "True (AND): Throttles only if BOTH lag AND high player count are detected.").define("requireBothConditions", false);
            triggerByMspt = builder.comment("Should high server load (MSPT) trigger throttling in ADAPTIVE mode?").define("triggerByMspt", true);
            // The bound on the spec corrects an out-of-range value on load. As a worked number, 50
            // ms per tick is 1000 / 50 = 20 TPS, so the default of 47 ms reacts slightly before
            // the server drops below 20 TPS.
            lagThresholdMSPT = builder.comment("MSPT threshold to trigger throttling (50ms = 20 TPS limit).").defineInRange("thresholdMSPT", 47.0, 20.0, 1000.0);
            triggerByPlayers = builder.comment("Should high player count trigger throttling in ADAPTIVE mode?").define("triggerByPlayers", true);
            playerThreshold = builder.comment("Player count to trigger throttling.").defineInRange("playerThreshold", 20, 1, 1000);
            // Each of the three curve values is range-checked on its own. The descending order of
            // the defaults (18 > 15 > 10) therefore holds only as long as the chosen values keep
            // it.
            curveStartTPS = builder.comment("TPS at which LagShield starts to intervene lightly (Stress > 0%).").defineInRange("curveStartTPS", 18.0, 1.0, 20.0);
            curveMidTPS = builder.comment("TPS at which LagShield intervenes moderately (Stress ~50%).").defineInRange("curveMidTPS", 15.0, 1.0, 20.0);
            curveMaxTPS = builder.comment("TPS at which LagShield takes maximum measures (Stress 100%).").defineInRange("curveMaxTPS", 10.0, 1.0, 20.0);
            // With the defaults, falling TPS crosses the physics cutoff (14) first, then
            // explosions (13), then redstone (11); at 12 TPS, physics and explosions are below
            // their cutoffs but redstone is not.
            redstoneCutoffTPS = builder.comment("TPS threshold: Below this, Redstone is disabled.").defineInRange("redstoneCutoffTPS", 11.0, 1.0, 20.0);
            physicsCutoffTPS = builder.comment("TPS threshold: Below this, block physics (water flow, etc.) are disabled.").defineInRange("physicsCutoffTPS", 14.0, 1.0, 20.0);
            explosionCutoffTPS = builder.comment("TPS threshold: Below this, explosions are disabled.").defineInRange("explosionCutoffTPS", 13.0, 1.0, 20.0);
            // Expressed as a fraction, not a percent: the default 0.05 means a 5% chance at
            // maximum lag, and 0.0 is allowed.
            minMobSpawnChance = builder.comment("Minimum spawn chance at max lag (0.01 = 1%). Prevents mobs from stopping completely.").defineInRange("minMobSpawnChance", 0.05, 0.0, 1.0);
            builder.pop();

            builder.push("AsyncSystem");
            builder.comment("!!! WARNING: Disable if you experience crashes on hybrid servers (e.g., Arclight) !!!");
            asyncSystemEnabled = builder.comment("Master switch for the asynchronous system. If false, the mod will use the simpler, synchronous SmartAI handler.").define("asyncSystemEnabled", true);
            asyncAiCulling = builder.comment("Asynchronously calculates AI range to freeze distant mobs.").define("enableAsyncAiCulling", true);
            asyncDensityAnalysis = builder.comment("Asynchronously counts entities in chunks for spawn limits.").define("enableAsyncDensityAnalysis", true);
            builder.pop();

            builder.push("DynamicValues");
            // The relaxed and throttled radius ranges overlap between 16 and 32, so the spec
            // permits a throttled radius equal to the relaxed one.
            aiRadiusNormal = builder.comment("AI activation radius in relaxed states (Normal/Eco).").defineInRange("aiRadiusNormal", 32.0, 16.0, 128.0);
            aiRadiusLag = builder.comment("AI activation radius in throttled states (Lag/Aggressive).").defineInRange("aiRadiusLag", 12.0, 2.0, 32.0);
            mobLimitNormal = builder.comment("Mob spawn limit per chunk in relaxed states.").defineInRange("mobLimitNormal", 70, 10, 500);
            mobLimitLag = builder.comment("Mob spawn limit per chunk in throttled states.").defineInRange("mobLimitLag", 25, 1, 100);
            // The Static values form a third set, separate from the Normal/Lag pair, and apply in
            // OFF mode according to their comments.
            aiRadiusStatic = builder.comment("AI activation radius when in OFF mode.").defineInRange("aiRadiusStatic", 24.0, 5.0, 128.0);
            mobLimitStatic = builder.comment("Mob spawn limit per chunk when in OFF mode.").defineInRange("mobLimitStatic", 50, 10, 500);
            builder.pop();

            builder.push("SmartAI_Sync_Fallback");
            smartAiEnabled = builder.comment("Enable the simple, synchronous AI freezer. This is used automatically if the Async System is disabled.").define("enabled", true);
            // Given in seconds, not ticks; the default keeps a hurt mob active for 10 seconds.
            aiHurtDuration = builder.comment("How many seconds a mob stays active after being hurt.").defineInRange("hurtDuration", 10, 1, 60);
            builder.pop();

            builder.push("WorldCleaner");
            worldCleanerEnabled = builder.comment("Enables the automatic timed item cleaner with a countdown.").define("enabled", true);
            // Measured in minutes, while the warning times below are in seconds. With the default
            // of 15 minutes (900 s), all default warnings fit inside one interval, but with the
            // minimum of 1 minute only the warnings of 60 s or less do.
            worldCleanerInterval = builder.comment("Interval in minutes for the timed item cleaner.").defineInRange("intervalMinutes", 15, 1, 120);
            itemMinAge = builder.comment("Items are only removed by the timed cleaner if they are older than X seconds.").defineInRange("minItemAgeSeconds", 60, 10, 3600);
            // The predicate checks each list element separately, so only Integer entries pass. The
            // default runs from 600 seconds down to 1 second.
            cleanWarningTimes = builder.comment("Seconds before the timed clean to show a warning.").defineList("warningTimes", Arrays.asList(600, 300, 60, 30, 10, 5, 4, 3, 2, 1), o -> o instanceof Integer);
            // The predicate checks only that each entry is a String; it does not confirm that an
            // item with that id exists.
            cleanerBlacklist = builder.comment("Items that will NEVER be removed by the timed cleaner.").defineList("itemBlacklist", Arrays.asList("minecraft:diamond", "minecraft:nether_star", "minecraft:beacon"), o -> o instanceof String);
            builder.pop();

            builder.push("XpMerger");
            xpMergerEnabled = builder.comment("Enables the XP orb merger (like Clumps).").define("enabled", true);
            // The radius is in blocks and the interval is in ticks: the default of 10 ticks is a
            // check twice per second at the nominal 20 TPS.
            xpMergeRadius = builder.comment("Radius in blocks for merging XP orbs.").defineInRange("radius", 3.0, 0.5, 10.0);
            xpCheckInterval = builder.comment("How often (in ticks) to check for merging. Higher = Better performance.").defineInRange("checkInterval", 10, 1, 100);
            builder.pop();

            builder.push("EntityLimiter_Sync");
            entityLimiterEnabled = builder.comment("Enables the synchronous entity spawn limiter. Used if Async Density is off.").define("enabled", true);
            // Entity ids use the same "namespace:path" form as the item lists. The predicate
            // checks only the element type.
            entityLimiterWhitelist = builder.comment("Mobs ignored by the synchronous limiter.").defineList("whitelist", Arrays.asList("minecraft:villager", "minecraft:armor_stand"), o -> o instanceof String);
            builder.pop();

            builder.push("SpeedLimiter");
            speedLimiterEnabled = builder.comment("Prevents players from moving too fast and causing chunk loading lag.").define("enabled", true);
            // The three limits are separate ranges with defaults in descending order: relaxed 1.8,
            // moderate 1.2, strict 0.6.
            speedLimitRelaxed = builder.comment("Max speed in relaxed states (Eco/Normal).").defineInRange("limitRelaxed", 1.8, 0.5, 10.0);
            speedLimitModerate = builder.comment("Max speed in moderate stress states (Adaptive).").defineInRange("limitModerate", 1.2, 0.5, 5.0);
            speedLimitStrict = builder.comment("Max speed in strict stress states (Aggressive).").defineInRange("limitStrict", 0.6, 0.1, 2.0);
            // A multiplier on the current speed: with 0.6, a speed of 2.0 becomes 1.2. The range
            // stops at 0.9, so damping always removes at least 10%.
            speedDamping = builder.comment("How much to slow down the player (0.6 = keeps 60% of speed).").defineInRange("damping", 0.6, 0.1, 0.9);
            // A separate key from the three state limits above, described in blocks per tick: the
            // default 0.6 equals 12 blocks per second at 20 TPS.
            speedLimit = builder.comment("Base speed limit (blocks/tick) for players at high stress (Async System).").defineInRange("speedLimit", 0.6, 0.1, 10.0);
            builder.pop();

            builder.push("ProjectileOptimizer");
            fastProjectileDespawn = builder.comment("Makes arrows on the ground disappear faster.").define("enabled", true);
            // In seconds; the default of 20 seconds is within the allowed range of 1 to 60.
            projectileDespawnTime = builder.comment("Time in seconds until arrows on the ground are deleted.").defineInRange("despawnTime", 20, 1, 60);
            builder.pop();

            builder.push("FallingBlockLimiter");
            fallingBlockLimiterEnabled = builder.comment("Prevents sand/gravel lag machines.").define("enabled", true);
            maxFallingBlocksPerChunk = builder.comment("Max simultaneously falling blocks per chunk.").defineInRange("maxPerChunk", 30, 1, 200);
            builder.pop();

            builder.push("RedstoneLimiter");
            redstoneLimiterEnabled = builder.comment("Enables the Redstone Limiter.").define("enabled", true);
            // A per-chunk, per-tick count, bounded between 100 and 10000 updates.
            maxRedstonePerChunk = builder.comment("Max redstone updates per chunk per tick.").defineInRange("maxUpdatesPerChunk", 1000, 100, 10000);
            builder.pop();

            builder.push("ExplosionOptimizer");
            explosionOptimizerEnabled = builder.comment("Enables the Explosion Optimizer.").define("enabled", true);
            preventChainReaction = builder.comment("Prevents TNT chain reactions.").define("preventChainReaction", true);
            builder.pop();

            builder.push("VehicleMotionReducer");
            reduceVehicleMotion = builder.comment("Reduces extreme vehicle motion to prevent chunk loading lag.").define("enabled", true);
            // Stored as a squared speed, so the default 0.3 corresponds to about 0.548 blocks per
            // tick (the square root of 0.3).
            vehicleSpeedLimit = builder.comment("Vehicle speed limit (squared).").defineInRange("speedLimitSqr", 0.3, 0.01, 10.0);
            // Applied when the limit is exceeded: with 0.7, a speed of 1.0 becomes 0.7. The upper
            // bound of 1.0 means it can only slow a vehicle, never speed it up.
            vehicleSpeedMultiplier = builder.comment("Multiplier when speed limit is exceeded.").defineInRange("speedMultiplier", 0.7, 0.1, 1.0);
            builder.pop();

            builder.push("SimpleMobAiReducer");
            simpleMobAiReducerEnabled = builder.comment("Removes non-essential AI goals (e.g., breeding) from mobs on spawn.").define("enabled", true);
            builder.pop();

            builder.push("SmartClear_ForceClean");
            clearItemsOnForce = builder.comment("Should /lagshield forceclean remove ground items?").define("removeItems", true);
            clearXpOnForce = builder.comment("Should /lagshield forceclean remove XP orbs?").define("removeXp", true);
            // Villagers appear both in this whitelist and under protectVillagers, so turning off
            // one of the two alone does not expose them to forceclean.
            forceClearMobWhitelist = builder.comment("Mobs that will NEVER be removed by forceclean.").defineList("mobWhitelist", Arrays.asList("minecraft:villager", "minecraft:iron_golem"), o -> o instanceof String);
            // Arrays.asList() with no arguments gives an empty default, so no mob is force-removed
            // unless entries are added.
            forceClearMobBlacklist = builder.comment("Mobs that will ALWAYS be removed by forceclean (overrides protections).").defineList("mobBlacklist", Arrays.asList(), o -> o instanceof String);
            protectNamedMobs = builder.comment("Protect mobs with a nametag from forceclean.").define("protectNamedMobs", true);
            protectTamedMobs = builder.comment("Protect tamed animals from forceclean.").define("protectTamedMobs", true);
            protectVillagers = builder.comment("Protect villagers from forceclean.").define("protectVillagers", true);
            builder.pop();

            builder.push("VIPs");
            // Overlaps the other lists: villagers are also in the entity limiter whitelist and the
            // forceclean whitelist.
            vipList = builder.comment("List of entities that will NEVER be touched by any system.").defineList("vipList", Arrays.asList("minecraft:villager", "minecraft:wandering_trader", "minecraft:wither", "minecraft:ender_dragon"), o -> o instanceof String);
            // This is a distinct key from mobLimitNormal, mobLimitLag and mobLimitStatic, which
            // set their own per-chunk mob counts.
            maxMobsPerChunk = builder.comment("Base limit for mobs per chunk (scales down automatically with stress).").defineInRange("maxMobsPerChunk", 50, 1, 500);
            builder.pop();

            builder.push("General");
            // The General section holds only this flag. Like the other single-option sections, it
            // still needs its own push and pop to keep its path separate.
            broadcastMessages = builder.comment("Whether to broadcast messages to chat.").define("broadcastMessages", true);
            builder.pop();
        }
    }
}
