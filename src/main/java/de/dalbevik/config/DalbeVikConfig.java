/*
 * Declares the mod's server configuration as one NeoForge config spec, plus a holder object whose
 * final fields are typed handles to every option. Loading the class runs the static initializer
 * once. It hands a builder to the ServerConfig constructor, which defines each option inside
 * nested sections, and then builds the spec from those definitions. The two resulting objects are
 * stored together, so each handle belongs to the spec built in the same step. Other code reads
 * current values through the handles and registers the spec with the config system.
 */
package de.dalbevik.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Static holder only: both fields are assigned once in the static block and never reassigned, so
 * every caller sees the same spec and handle set.
 */
public class DalbeVikConfig {
    public static final ServerConfig SERVER;
    public static final ModConfigSpec SERVER_SPEC;

    static {
        // configure first calls ServerConfig::new with the builder and then builds the spec. Every
        // define call therefore runs before build, and the returned pair holds the handle object
        // on the left and the finished spec on the right.
        final Pair<ServerConfig, ModConfigSpec> specPair = new ModConfigSpec.Builder().configure(ServerConfig::new);
        SERVER_SPEC = specPair.getRight();
        SERVER = specPair.getLeft();
    }

    /**
     * Each field is a handle, not a value, and is assigned exactly once in the constructor. The
     * spec attaches the file's data to these handles when it loads, so reading a handle later
     * yields the value from the file.
     */
    public static class ServerConfig {
        // General Features
        public final ModConfigSpec.BooleanValue cleanerEnabled;
        /**
         * Seconds, with allowed range 60 to 3600. The spec treats a number outside that range in
         * the file as invalid instead of accepting it.
         */
        public final ModConfigSpec.IntValue cleanerInterval;
        public final ModConfigSpec.IntValue itemMinAge; // Min item age
        /**
         * The element check only tests for Integer. Negative, zero, duplicate or unsorted entries
         * all pass validation.
         */
        public final ModConfigSpec.ConfigValue<List<? extends Integer>> cleanWarningTimes;
        /**
         * Entries are checked only for being strings. A misspelled or unknown item id is still
         * accepted.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> cleanerBlacklist;

        public final ModConfigSpec.BooleanValue smartAiEnabled;
        public final ModConfigSpec.DoubleValue aiActivationRadius;
        /**
         * Counted in seconds, 1 to 60, unlike xpCheckInterval below, which is counted in ticks.
         */
        public final ModConfigSpec.IntValue aiHurtDuration;

        public final ModConfigSpec.BooleanValue xpMergerEnabled;
        public final ModConfigSpec.DoubleValue xpMergeRadius;
        /**
         * Ticks, not seconds. At Minecraft's 20 ticks per second the default 20 means one check
         * per second, and the upper bound 100 means one check every 5 seconds.
         */
        public final ModConfigSpec.IntValue xpCheckInterval;

        // Entity Limiter
        public final ModConfigSpec.BooleanValue entityLimiterEnabled;
        public final ModConfigSpec.IntValue maxMobsPerChunk;
        public final ModConfigSpec.ConfigValue<List<? extends String>> entityLimiterWhitelist;

        // Projectile Optimizer
        public final ModConfigSpec.BooleanValue fastProjectileDespawn;
        public final ModConfigSpec.IntValue projectileDespawnTime;

        // Falling Block Limiter
        public final ModConfigSpec.BooleanValue fallingBlockLimiterEnabled;
        public final ModConfigSpec.IntValue maxFallingBlocksPerChunk;

        // SmartClear
        public final ModConfigSpec.BooleanValue clearItems;
        public final ModConfigSpec.BooleanValue clearXp;
        public final ModConfigSpec.ConfigValue<List<? extends String>> mobWhitelist;
        public final ModConfigSpec.ConfigValue<List<? extends String>> mobBlacklist;
        public final ModConfigSpec.BooleanValue protectNamedMobs;
        public final ModConfigSpec.BooleanValue protectTamedMobs;
        public final ModConfigSpec.BooleanValue protectVillagers;

        // Speed Limiter
        public final ModConfigSpec.BooleanValue speedLimiterEnabled;
        public final ModConfigSpec.DoubleValue speedThreshold;
        public final ModConfigSpec.DoubleValue speedDamping;

        // Redstone Limiter
        public final ModConfigSpec.BooleanValue redstoneLimiterEnabled;
        public final ModConfigSpec.IntValue maxRedstonePerChunk;

        // Explosion Optimizer
        public final ModConfigSpec.BooleanValue explosionOptimizerEnabled;
        public final ModConfigSpec.BooleanValue preventChainReaction;
        public final ModConfigSpec.DoubleValue explosionYield;

        public final ModConfigSpec.BooleanValue removeMobAi;
        public final ModConfigSpec.BooleanValue reduceVehicleMotion;
        public final ModConfigSpec.DoubleValue vehicleSpeedLimit;
        public final ModConfigSpec.DoubleValue vehicleSpeedMultiplier;

        public final ModConfigSpec.BooleanValue broadcastMessages;

        // Adaptive System
        public final ModConfigSpec.ConfigValue<String> adaptiveMode;
        public final ModConfigSpec.BooleanValue useHybridLogic;

        public final ModConfigSpec.BooleanValue triggerByMspt;
        public final ModConfigSpec.DoubleValue lagThresholdMSPT;
        public final ModConfigSpec.BooleanValue triggerByPlayers;
        public final ModConfigSpec.IntValue playerThreshold;

        // Dynamic Values
        public final ModConfigSpec.DoubleValue aiRadiusLag;
        public final ModConfigSpec.IntValue mobLimitLag;
        public final ModConfigSpec.DoubleValue aiRadiusNormal;
        public final ModConfigSpec.IntValue mobLimitNormal;

        // Static Values
        public final ModConfigSpec.DoubleValue aiRadiusStatic;
        public final ModConfigSpec.IntValue mobLimitStatic;

        /**
         * The push and pop calls must stay balanced and in order, because each push opens a nested
         * section and every key defined before the matching pop lands inside it. The final key
         * path is therefore, for example, StandardModules.WorldCleaner.enabled. That is why the
         * key "enabled" can repeat across modules without clashing.
         */
        ServerConfig(ModConfigSpec.Builder builder) {

            // --- Standard Modules ---
            builder.push("StandardModules");

            // --- World Cleaner ---
            builder.push("WorldCleaner");
            this.cleanerEnabled = builder.comment("Enables the automatic item cleaner.").define("enabled", true);
            this.cleanerInterval = builder.comment("Time in seconds between cleans (900 = 15 min).").defineInRange("interval", 900, 60, 3600);
            this.itemMinAge = builder.comment("Items are only removed if they are older than X seconds.").defineInRange("minItemAge", 60, 0, 3600);
            // The default list runs from 600 down to 1 seconds. Because validation does not sort
            // or deduplicate, the order in the file stays as the user writes it.
            this.cleanWarningTimes = builder.comment("Seconds before the clean to show a warning (Action Bar).")
                    .defineList("warnings", java.util.Arrays.asList(600, 300, 60, 30, 10, 5, 4, 3, 2, 1), o -> o instanceof Integer);
            this.cleanerBlacklist = builder.comment("Items that will NEVER be removed.")
                    .defineList("blacklist", java.util.Arrays.asList("minecraft:diamond", "minecraft:nether_star", "minecraft:beacon"), o -> o instanceof String);
            builder.pop();

            // --- Smart AI ---
            builder.push("SmartAI");
            this.smartAiEnabled = builder.comment("Disables AI when no player is nearby.").define("enabled", true);
            this.aiActivationRadius = builder.comment("Radius in blocks. If no player is within this radius, the mob freezes.")
                    .defineInRange("activationRadius", 20.0, 5.0, 128.0);
            this.aiHurtDuration = builder.comment("How many seconds a mob stays active after being hurt (even if no player is nearby).")
                    .defineInRange("hurtDuration", 10, 1, 60);
            builder.pop();

            // --- XP Merger ---
            builder.push("XpMerger");
            this.xpMergerEnabled = builder.comment("Merges XP orbs to prevent lag (like Clumps).").define("enabled", true);
            this.xpMergeRadius = builder.comment("Radius in which orbs merge.").defineInRange("radius", 3.0, 0.5, 10.0);
            this.xpCheckInterval = builder.comment("How often (in ticks) to check. Higher = Better performance.")
                    .defineInRange("checkInterval", 20, 1, 100);
            builder.pop();

            // --- Entity Limiter ---
            builder.push("EntityLimiter");
            // Each handle is one define or defineInRange call, and the order of these calls sets
            // the order of keys in the generated file.
            this.entityLimiterEnabled = builder.comment("Prevents too many mobs in one place.").define("enabled", true);
            // Bounded 10 to 500, while mobLimitNormal and mobLimitStatic in AdaptiveSystem are
            // separate options with their own bounds.
            this.maxMobsPerChunk = builder.comment("Max mobs per chunk (Default: 50).").defineInRange("maxMobsPerChunk", 50, 10, 500);
            this.entityLimiterWhitelist = builder.comment("Mobs that are ignored.")
                    .defineList("whitelist", java.util.Arrays.asList("minecraft:villager", "minecraft:armor_stand", "minecraft:boat", "minecraft:minecart"), o -> o instanceof String);
            builder.pop();

            // --- Projectile Optimizer ---
            builder.push("ProjectileOptimizer");
            this.fastProjectileDespawn = builder.comment("Makes arrows on the ground disappear much faster.").define("enabled", true);
            this.projectileDespawnTime = builder.comment("Time in seconds until arrows on the ground are deleted (Default: 60s).").defineInRange("despawnTime", 60, 1, 300);
            builder.pop();

            // --- Falling Block Limiter ---
            builder.push("FallingBlockLimiter");
            this.fallingBlockLimiterEnabled = builder.comment("Prevents sand lag machines.").define("enabled", true);
            this.maxFallingBlocksPerChunk = builder.comment("Max simultaneously falling blocks per chunk.").defineInRange("maxPerChunk", 20, 1, 200);
            builder.pop();

            // --- Speed Limiter ---
            builder.push("SpeedLimiter");
            this.speedLimiterEnabled = builder.comment("Prevents players from moving too fast and causing chunk loading lag.").define("enabled", true);
            this.speedThreshold = builder.comment("At what speed (velocity length) should the player be slowed down? (1.2 = Fast modded dash)").defineInRange("threshold", 1.2, 0.5, 10.0);
            // The bounds keep the factor strictly between 0 and 1, so a value of exactly 0 or 1 in
            // the file is outside the range.
            this.speedDamping = builder.comment("How much to slow down the player (0.6 = keeps 60% of speed).").defineInRange("damping", 0.6, 0.1, 0.9);
            builder.pop();

            // --- Clear ---
            builder.push("SmartClear");
            this.clearItems = builder.comment("Should /lagshield forceclean remove ground items?").define("removeItems", true);
            this.clearXp = builder.comment("Should /lagshield forceclean remove XP orbs?").define("removeXp", true);
            this.mobWhitelist = builder.comment("Mobs that will NEVER be removed by forceclean.")
                    .defineList("mobWhitelist", java.util.Arrays.asList("minecraft:villager", "minecraft:iron_golem", "minecraft:wandering_trader"), o -> o instanceof String);
            this.mobBlacklist = builder.comment("Mobs that will ALWAYS be removed by forceclean (overrides protections).")
                    .defineList("mobBlacklist", java.util.Arrays.asList(), o -> o instanceof String);
            this.protectNamedMobs = builder.comment("Protect mobs with a nametag from forceclean.").define("protectNamedMobs", true);
            this.protectTamedMobs = builder.comment("Protect tamed animals from forceclean.").define("protectTamedMobs", true);
            this.protectVillagers = builder.comment("Protect villagers from forceclean.").define("protectVillagers", true);
            builder.pop();

            // This one section groups several unrelated modules, which is why every key inside it
            // carries its module in its own name instead of using a shared "enabled" key.
            builder.push("Redstone_Explosion_Misc");
            this.broadcastMessages = builder.comment("Whether to broadcast messages to chat.").define("broadcastMessages", true);

            this.redstoneLimiterEnabled = builder.comment("Enables the Redstone Limiter.").define("redstoneLimiterEnabled", true);
            this.maxRedstonePerChunk = builder.comment("Max redstone updates per chunk.").defineInRange("maxRedstonePerChunk", 1100, 100, 10000);

            this.explosionOptimizerEnabled = builder.comment("Enables the Explosion Optimizer.").define("explosionOptimizerEnabled", true);
            this.preventChainReaction = builder.comment("Prevents TNT chain reactions.").define("preventChainReaction", true);
            // The range includes 0.0, so a file value of zero is valid here, unlike most other
            // multipliers in this class, whose minimum is above zero.
            this.explosionYield = builder.comment("Explosion yield multiplier.").defineInRange("explosionYield", 4.0, 0.0, 100.0);

            this.removeMobAi = builder.comment("Simple AI removal (deprecated, use SmartAI).").define("removeMobAi", true);
            this.reduceVehicleMotion = builder.comment("Reduces vehicle motion to prevent chunk loading lag.").define("reduceVehicleMotion", true);
            // The bounds are 0.01 to 10.0 and the default is 0.25.
            this.vehicleSpeedLimit = builder.comment("Vehicle speed limit (squared).").defineInRange("vehicleSpeedLimit", 0.25, 0.01, 10.0);
            this.vehicleSpeedMultiplier = builder.comment("Multiplier when speed limit is exceeded.").defineInRange("vehicleSpeedMultiplier", 0.6, 0.1, 1.0);
            // These two consecutive pops close the misc section and then StandardModules,
            // returning the builder to the root before AdaptiveSystem is pushed.
            builder.pop(); // End Redstone_Explosion_Misc
            builder.pop(); // End StandardModules

            // --- Adaptive System ---
            builder.push("AdaptiveSystem");
            // A plain define with a string default, so the spec does not restrict it to the names
            // in the comment. Any string in the file is accepted as is.
            this.adaptiveMode = builder.comment("Mode: AUTO (Adaptive), OFF (Static), AGGRESSIVE (Max Performance), NORMAL, ECO").define("mode", "AUTO");
            // The key written to the file is requireBothConditions, not the field name. Users edit
            // that key, and the default false stands for the OR behaviour described in the
            // comment.
            this.useHybridLogic = builder.comment("Logic Mode:\nFalse (Default) = OR Logic (Eco Mode if Lag OR High Players)\nTrue = AND Logic (Eco Mode only if Lag AND High Players)").define("requireBothConditions", false);

            builder.push("Triggers");
            this.triggerByMspt = builder.comment("Should high server load (MSPT) trigger throttling?").define("triggerByMspt", true);
            // The default of 47 sits just under the 50 ms that one tick may take at 20 ticks per
            // second.
            this.lagThresholdMSPT = builder.comment("At what ms/tick is it considered lag? (50ms = 20 TPS limit).").defineInRange("thresholdMSPT", 47.0, 20.0, 1000.0);
            this.triggerByPlayers = builder.comment("Should high player count trigger throttling?").define("triggerByPlayers", true);
            this.playerThreshold = builder.comment("At how many players should Eco Mode start?").defineInRange("playerThreshold", 10, 1, 1000);
            builder.pop();

            // The fields are declared lag-first but defined normal-first here. Only the definition
            // order affects the file layout.
            builder.push("DynamicValues");
            this.aiRadiusNormal = builder.comment("AI Radius in Normal Mode (AUTO).").defineInRange("aiRadiusNormal", 32.0, 16.0, 128.0);
            // The bounds of 2 to 32 overlap aiRadiusNormal's bounds of 16 to 128. A valid file can
            // therefore set this radius larger than the normal-mode radius.
            this.aiRadiusLag = builder.comment("AI Radius in Eco/Aggressive Mode.").defineInRange("aiRadiusLag", 8.0, 2.0, 32.0);
            this.mobLimitNormal = builder.comment("Mob Limit in Normal Mode (AUTO).").defineInRange("mobLimitNormal", 70, 10, 500);
            // Its bounds of 1 to 100 overlap mobLimitNormal's bounds of 10 to 500, so the lag
            // limit is not guaranteed to be the smaller of the two.
            this.mobLimitLag = builder.comment("Mob Limit in Eco/Aggressive Mode.").defineInRange("mobLimitLag", 20, 1, 100);
            builder.pop();

            builder.push("StaticValues");
            // The bounds match aiActivationRadius (5 to 128, default 20), but the two are separate
            // keys in separate sections.
            this.aiRadiusStatic = builder.comment("AI Radius in OFF Mode (Static).").defineInRange("aiRadiusStatic", 20.0, 5.0, 128.0);
            this.mobLimitStatic = builder.comment("Mob Limit in OFF Mode (Static).").defineInRange("mobLimitStatic", 50, 10, 500);
            builder.pop();

            // This is the last pop, which leaves the builder balanced at the root when configure
            // goes on to build the spec.
            builder.pop(); // End AdaptiveSystem
        }
    }
}
