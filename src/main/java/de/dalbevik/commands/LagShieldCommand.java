/*
 * Registers an operator-only /lagshield command tree with Brigadier and implements its handlers: a
 * status report, a forced clear, a mode switch, a help listing and a per-player debug toggle. The
 * status handler collects tick timing, JVM memory, uptime, entity, block entity and chunk counts,
 * average player latency, and the mod's mode, stress level and async worker figures into one
 * color-coded chat string. getStatusMessage is public, so the same text can be built from a server
 * reference alone. Mode changes, clears and the stress and async figures all come from the shared
 * LagShieldMod.INSTANCE, and the debug toggle is keyed by the calling player's UUID.
 */
package de.dalbevik.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import de.dalbevik.LagShieldMod;
import de.dalbevik.config.LagShieldConfig;
import de.dalbevik.managers.DebugManager;
import de.dalbevik.modules.AsyncSystem;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class LagShieldCommand {

    /**
     * The permission level 2 check sits on the root literal, so it gates every subcommand below
     * it; each handler returns the integer Brigadier reports as the command result.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("lagshield")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("status")
                        .executes(LagShieldCommand::checkStatus))
                .then(Commands.literal("forceclean") 
                        .executes(LagShieldCommand::forceClean))
                .then(Commands.literal("mode")
                        .then(Commands.argument("mode", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Suggestions are only tab-completion hints; the word argument
                                    // still accepts any word, which is why setMode checks the
                                    // value again.
                                    builder.suggest("ADAPTIVE");
                                    builder.suggest("OFF");
                                    builder.suggest("AGGRESSIVE");
                                    builder.suggest("NORMAL");
                                    builder.suggest("ECO");
                                    return builder.buildFuture();
                                })
                                .executes(LagShieldCommand::setMode)))
                .then(Commands.literal("help")
                        .executes(LagShieldCommand::sendHelp))
                .then(Commands.literal("debug")
                        .then(Commands.literal("ModulationBroadcast")
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(LagShieldCommand::setModulationBroadcast)))));
    }
    
    /**
     * Works only for a player source: from the console or a command block getPlayer() is null, and
     * the method returns 0 without sending any message. The flag is stored per player UUID, and
     * the confirmation is also broadcast to other operators.
     */
    private static int setModulationBroadcast(CommandContext<CommandSourceStack> context) {
        if (context.getSource().getPlayer() != null) {
            boolean enabled = BoolArgumentType.getBool(context, "enabled");
            DebugManager.setModulationBroadcast(context.getSource().getPlayer().getUUID(), enabled);
            context.getSource().sendSuccess(() -> Component.literal("§aModulation broadcast " + (enabled ? "enabled." : "disabled.")), true);
            return 1;
        }
        return 0;
    }

    /**
     * The status text is built before the lambda so the lambda captures a finished string; it is
     * shown only to the caller and is not broadcast.
     */
    private static int checkStatus(CommandContext<CommandSourceStack> context) {
        String statusMessage = getStatusMessage(context.getSource().getServer());
        context.getSource().sendSuccess(() -> Component.literal(statusMessage), false);
        return 1;
    }

    public static String getStatusMessage(MinecraftServer server) {
        AsyncSystem async = LagShieldMod.INSTANCE.getAsyncSystem();
        // Average tick time is converted from nanoseconds to milliseconds, and TPS is derived from
        // it and capped at 20. For example, 25 ms gives 40 and is capped to 20, while 80 ms gives
        // 12.5.
        double mspt = server.getAverageTickTimeNanos() / 1_000_000.0;
        double tps = Math.min(20.0, 1000.0 / mspt);

        // TPS at 19 or above is green and 15 or above is yellow. MSPT up to 40 ms is green and up
        // to 50 ms is yellow; anything worse is red.
        String tpsColor = tps >= 19.0 ? "§a" : (tps >= 15.0 ? "§e" : "§c");
        String msptColor = mspt <= 40.0 ? "§a" : (mspt <= 50.0 ? "§e" : "§c");

        long maxRamBytes = Runtime.getRuntime().maxMemory();
        long totalRamBytes = Runtime.getRuntime().totalMemory();
        long freeRamBytes = Runtime.getRuntime().freeMemory();
        // Used memory counts only the heap the JVM has committed so far, while the percentage is
        // taken against the maximum heap. For example, 2048 MB used of 8192 MB gives 25 percent,
        // shown green because it is below 70.
        long usedRamBytes = totalRamBytes - freeRamBytes;
        
        long maxRamMB = maxRamBytes / 1024 / 1024;
        long usedRamMB = usedRamBytes / 1024 / 1024;
        int ramPercent = (int) ((double) usedRamBytes / maxRamBytes * 100.0);
        
        String ramColor = ramPercent < 70 ? "§a" : (ramPercent < 90 ? "§e" : "§c");

        // Uptime is split into whole hours and leftover minutes, with seconds dropped. For
        // example, 5,430,000 ms gives 1 h and 30 m.
        long uptimeMillis = ManagementFactory.getRuntimeMXBean().getUptime();
        long hours = uptimeMillis / 3600000;
        long minutes = (uptimeMillis % 3600000) / 60000;

        // Atomic counters are used because the forEach lambda below can only capture effectively
        // final locals, so it cannot increment a plain int.
        AtomicInteger totalEntities = new AtomicInteger();
        AtomicInteger blockEntities = new AtomicInteger();
        int loadedChunks = 0;

        for (ServerLevel level : server.getAllLevels()) {
            loadedChunks += level.getChunkSource().getLoadedChunksCount();
            
            // Entities zählen
            level.getAllEntities().forEach(entity -> totalEntities.getAndIncrement());
            
            // Block Entities über den ChunkMap-Field-Hook zählen
            try {
                // Reflection reads the chunk source's private chunkMap and calls its getChunks
                // method. If either member is not found or the call fails, the exception is
                // swallowed and that level simply adds no block entities, so the report still
                // prints.
                Field chunkMapField = level.getChunkSource().getClass().getDeclaredField("chunkMap");
                chunkMapField.setAccessible(true);
                Object chunkMap = chunkMapField.get(level.getChunkSource());

                Method getChunksMethod = chunkMap.getClass().getDeclaredMethod("getChunks");
                getChunksMethod.setAccessible(true);
                Iterable<net.minecraft.server.level.ChunkHolder> chunks = (Iterable<net.minecraft.server.level.ChunkHolder>) getChunksMethod.invoke(chunkMap);

                for (net.minecraft.server.level.ChunkHolder chunkHolder : chunks) {
                    // Only holders with a ticking chunk are counted, so block entities in loaded
                    // chunks that are not ticking are left out of the total.
                    if (chunkHolder.getTickingChunk() != null) {
                        blockEntities.addAndGet(chunkHolder.getTickingChunk().getBlockEntities().size());
                    }
                }
            } catch (Exception ignored) {}
        }

        // Each player's private latency field is read by reflection. A player whose field cannot
        // be read adds 0 but is still counted in the divisor. Integer division truncates, so pings
        // of 50 and 75 average to 62.
        int avgPing = 0;
        int playerCount = server.getPlayerCount();
        if (playerCount > 0) {
            int totalPing = 0;
            for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
                try {
                    Field latencyField = net.minecraft.server.level.ServerPlayer.class.getDeclaredField("latency");
                    latencyField.setAccessible(true);
                    totalPing += latencyField.getInt(player);
                } catch (Exception ignored) {}
            }
            avgPing = totalPing / playerCount;
        }
        
        // ADAPTIVE is shown as "Adaptive" followed by a stress bar and percentage; any other mode
        // is shown by its raw name. Stress of 0.75 or more is red and 0.25 or more is gold. For
        // example, 0.42 gives 42 percent in gold.
        String mode = LagShieldMod.INSTANCE.getCurrentMode();
        String modeDisplay = mode.equals("ADAPTIVE") ? "Adaptive" : mode;
        double stress = LagShieldMod.stressLevel;
        int stressPercent = (int)(stress * 100);
        ChatFormatting stressColor = stress >= 0.75 ? ChatFormatting.RED : (stress >= 0.25 ? ChatFormatting.GOLD : ChatFormatting.GREEN);
        String stressBar = createProgressBar(stress, stressColor);
        if("Adaptive".equals(modeDisplay)) {
            modeDisplay += String.format(" %s %d%%", stressBar, stressPercent);
        }

        // The two config flags only choose the ACTIVE or OFF labels here; the CPU status comes
        // from the async system's current working state.
        boolean aiEnabled = LagShieldConfig.SERVER.asyncAiCulling.get();
        boolean densityEnabled = LagShieldConfig.SERVER.asyncDensityAnalysis.get();
        String asyncCpuStatus = async.isWorking() ? "§aWORKING ⚙" : "§7IDLE 💤";

        // The arguments must stay in the same order as the 21 placeholders. %% prints a literal
        // percent sign, and %02d pads the minutes to two digits.
        return String.format(
                "\n§7§m-----------§r §9§l🛡 LagShield §bStatus §r§7§m-----------\n" +
                "§7Performance:\n" +
                "  §8» §7TPS: %s%.2f §8| §7MSPT: %s%.2fms\n" +
                "  §8» §7RAM: %s%dMB §8/ %dMB (%d%%)\n" +
                "  §8» §7Ping: §b%dms §7(avg of %d players)\n" +
                "  §8» §7Uptime: §f%dh %02dm\n" +
                "  §8» §7Mode: §b%s\n\n" +
                "§7World Data:\n" +
                "  §8» §7Entities: §f%d §7(of which §b%d §7frozen ❄)\n" +
                "  §8» §7Block Entities: §e%d §7(Hoppers, Chests...)\n" +
                "  §8» §7Loaded Chunks: §f%d\n\n" +
                "§6ASYNC SYSTEM (Arclight-Safe):\n" +
                "  §8» §7AI Culling: %s\n" +
                "  §8» §7Density Check: %s §8| §7Cached Chunks: §b%d\n" +
                "  §8» §7CPU Status: %s\n" +
                "§7§m-------------------------------------------",
                tpsColor, tps, msptColor, mspt, 
                ramColor, usedRamMB, maxRamMB, ramPercent, 
                avgPing, playerCount, 
                hours, minutes, 
                modeDisplay,
                totalEntities.get(), async.getFrozenCount(), blockEntities.get(), loadedChunks,
                aiEnabled ? "§aACTIVE" : "§cOFF", densityEnabled ? "§aACTIVE" : "§cOFF", async.getDensityCacheSize(),
                asyncCpuStatus
        );
    }
    
    /**
     * The number of filled cells is stress times ten, truncated, with the rest padded with empty
     * cells. For example, 0.42 gives 4 filled and 6 empty cells. The bar is exactly ten cells wide
     * only while stress stays between 0 and 1.
     */
    private static String createProgressBar(double stress, ChatFormatting color) {
        int filled = (int) (stress * 10);
        StringBuilder bar = new StringBuilder("§8[");
        bar.append(color.toString());
        for(int i=0; i<filled; i++) bar.append("█");
        bar.append("§8");
        for(int i=filled; i<10; i++) bar.append("░");
        bar.append("§8]");
        return bar.toString();
    }

    /**
     * Delegates to performSmartClear and echoes whatever text it returns, with the result
     * broadcast to other operators.
     */
    private static int forceClean(CommandContext<CommandSourceStack> context) {
        String result = LagShieldMod.INSTANCE.performSmartClear(context.getSource().getServer());
        context.getSource().sendSuccess(() -> Component.literal("§a[LagShield] " + result), true);
        return 1;
    }

    /**
     * The argument is upper-cased, so "eco" is accepted as ECO. Both branches return 1, so only
     * the chat message shows whether the mode changed.
     */
    private static int setMode(CommandContext<CommandSourceStack> context) {
        String mode = StringArgumentType.getString(context, "mode").toUpperCase();
        
        if (mode.equals("ADAPTIVE") || mode.equals("OFF") || mode.equals("AGGRESSIVE") || mode.equals("NORMAL") || mode.equals("ECO")) {
            LagShieldMod.INSTANCE.setManualMode(mode);
            context.getSource().sendSuccess(() -> Component.literal("§a[LagShield] Mode set to: " + mode), true);
        } else {
            context.getSource().sendFailure(Component.literal("Invalid mode. Use ADAPTIVE, OFF, AGGRESSIVE, NORMAL, or ECO."));
        }
        return 1;
    }

    /**
     * Each line is sent separately and only to the caller; the empty literal in the middle adds a
     * blank spacer line.
     */
    private static int sendHelp(CommandContext<CommandSourceStack> context) {
        CommandSourceStack sender = context.getSource();
        sender.sendSuccess(() -> Component.literal("§7§m-----------§r §9§l🛡 LagShield §bHelp §r§7§m-----------"), false);
        sender.sendSuccess(() -> Component.literal("§e/lagshield status §7- Shows server performance & async stats."), false);
        sender.sendSuccess(() -> Component.literal("§e/lagshield forceclean §7- Manually runs the Smart Clear."), false);
        sender.sendSuccess(() -> Component.literal("§e/lagshield mode <mode> §7- Sets the adaptive mode."), false);
        sender.sendSuccess(() -> Component.literal("§e/lagshield debug ModulationBroadcast <true|false> §7- Toggles the live modulation bar."), false);
        sender.sendSuccess(() -> Component.literal(""), false);
        sender.sendSuccess(() -> Component.literal("§bADAPTIVE: §7Dynamically adjusts based on server lag (MSPT)."), false);
        sender.sendSuccess(() -> Component.literal("§cAGGRESSIVE: §7Forces max limits & frequent cleaning."), false);
        sender.sendSuccess(() -> Component.literal("§eNORMAL: §7Manually forces throttled limits."), false);
        sender.sendSuccess(() -> Component.literal("§aECO: §7Manually forces relaxed limits."), false);
        sender.sendSuccess(() -> Component.literal("§7OFF: §7Disables the adaptive system."), false);
        sender.sendSuccess(() -> Component.literal("§7§m-------------------------------------------"), false);
        return 1;
    }
}
