/*
 * Formats log lines with a timestamp and level and holds them in a bounded in-memory queue, where
 * the oldest entries are dropped first. A low-priority background thread started by init appends
 * the queue to logs/lagshield.log every five seconds. shutdown stops that loop and flushes once
 * more on the calling thread. broadcastModulation turns a stress level into a console line, which
 * also goes to the queue, and a coloured action-bar message for players who have opted in.
 */
package de.dalbevik.util;

import de.dalbevik.LagShieldMod;
import de.dalbevik.managers.DebugManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;

/**
 * Async logger for LagShield.
 * - Log entries are queued and written by a background thread
 * - ActionBar/Console modulation output
 */
public class LagShieldLogger {

    /**
     * Both bars have ten cells, and the filled count is (int)(stress * 10): a stress of 0.47 gives
     * 4 full and 6 empty cells.
     */
    private static final int BAR_LENGTH = 10;
    private static final char BLOCK_FULL = '█';
    private static final char BLOCK_EMPTY = '░';

    /**
     * log enforces this limit by polling the oldest entries once the counter goes past it.
     */
    private static final int MAX_QUEUE_SIZE = 1000;
    private static final ConcurrentLinkedQueue<String> logQueue = new ConcurrentLinkedQueue<>();
    /**
     * This counter is kept alongside the queue so that log can compare against the limit without
     * walking the queue, since ConcurrentLinkedQueue.size() traverses every node.
     */
    private static final AtomicInteger queueSize = new AtomicInteger(0);

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static File logFile;
    /**
     * The flag is volatile so that the writer thread sees a false set by shutdown or by its own
     * interrupt handler.
     */
    private static volatile boolean isRunning = false;

    /**
     * The logs directory is resolved against the process working directory, and logFile must be
     * set here before any flush can open it.
     */
    public static void init() {
        File logsDir = new File("logs");
        if (!logsDir.exists()) {
            logsDir.mkdirs();
        }
        logFile = new File(logsDir, "lagshield.log");
        isRunning = true;

        // Background writer thread
        Thread logThread = new Thread(() -> {
            // Each pass writes whatever has queued up and then sleeps five seconds, so entries can
            // reach the file up to about five seconds late.
            while (isRunning) {
                try {
                    flushQueue();
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop, but the final flush below still runs.
                    isRunning = false;
                }
            }
            flushQueue();
        }, "LagShield-Logger");
        logThread.setPriority(Thread.MIN_PRIORITY);
        logThread.start();
    }

    public static void info(String msg) {
        log("INFO", msg);
    }

    public static void warn(String msg) {
        log("WARN", msg);
    }

    public static void error(String msg) {
        log("ERROR", msg);
    }

    /**
     * Produces entries such as "[12:03:44] [WARN]: message".
     */
    private static void log(String level, String message) {
        String time = timeFormat.format(new Date());
        String entry = String.format("[%s] [%s]: %s", time, level, message);

        // Add to queue
        logQueue.add(entry);
        int currentSize = queueSize.incrementAndGet();

        // Drop oldest entries once the queue exceeds its limit
        while (currentSize > MAX_QUEUE_SIZE) {
            logQueue.poll();
            currentSize = queueSize.decrementAndGet();
        }
    }

    private static void flushQueue() {
        if (logQueue.isEmpty())
            return;

        // The file is reopened in append mode on every flush, so a restart adds to the existing
        // log instead of replacing it.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
            while (!logQueue.isEmpty()) {
                String line = logQueue.poll();
                if (line != null) {
                    writer.write(line);
                    writer.newLine();
                    // The counter drops once per written line, so it keeps matching what is still
                    // queued.
                    queueSize.decrementAndGet();
                }
            }
        } catch (IOException e) {
            // IO errors are silently ignored.
        }
    }

    /**
     * The writer thread only notices the cleared flag after its current sleep ends, so this call
     * flushes directly.
     */
    public static void shutdown() {
        isRunning = false;
        flushQueue();
    }

    /**
     * Logs the current server stress status and shows it as an action bar
     * to players with modulation broadcast enabled.
     */
    public static void broadcastModulation(MinecraftServer server, double stressLevel, double mspt, String currentTask) {
        // The cast truncates, so 0.999 shows as 99.
        int percentage = (int) (stressLevel * 100.0);
        ChatFormatting color;
        String icon;
        String statusText;

        // Thresholds: 0.75 and above is a red alert, 0.25 up to 0.75 is gold throttling, and lower
        // values are green, so 0.5 gives THROTTLING.
        if (stressLevel >= 0.75) {
            color = ChatFormatting.RED;
            icon = "☢";
            statusText = "SYSTEM ALERT";
        } else if (stressLevel >= 0.25) {
            color = ChatFormatting.GOLD;
            icon = "⚙";
            statusText = "THROTTLING";
        } else {
            color = ChatFormatting.GREEN;
            icon = "✔";
            statusText = "SYSTEM STABLE";
        }

        long freeMem = Runtime.getRuntime().freeMemory();
        long totalMem = Runtime.getRuntime().totalMemory();
        // Used heap is total minus free, turned into MB by two divisions by 1024.
        long usedMemMB = (totalMem - freeMem) / 1024 / 1024;

        // The console bar carries no colour codes, unlike the player bar built below.
        String consoleBar = createProgressBarSimple(stressLevel);
        String consoleMsg = String.format("[⚙] SERVER-MODULATION: [%s] %d%% Ram:%dMB MSPT:%.0f", consoleBar, percentage,
                usedMemMB, mspt);

        // Console and log file output
        LagShieldMod.LOGGER.info(consoleMsg);
        info(consoleMsg);

        String progressBar = createProgressBar(stressLevel, color);

        MutableComponent message = Component.literal("");
        message.append(Component.literal("§8[").append(Component.literal(icon).withStyle(color))
                .append(Component.literal("] ")));
        message.append(Component.literal(statusText + ": ").withStyle(color).withStyle(ChatFormatting.BOLD));
        message.append(Component.literal(" [" + progressBar + "] ").withStyle(ChatFormatting.DARK_GRAY));
        // %3d pads to a width of three so that " 5%" and "100%" line up.
        message.append(Component.literal(String.format("%3d%%", percentage)).withStyle(color));
        message.append(Component.literal(" §8|§7 "));
        message.append(Component.literal("Task: ").withStyle(ChatFormatting.GRAY));
        message.append(Component.literal(currentTask).withStyle(ChatFormatting.AQUA));
        message.append(Component.literal(" §8|§7 "));
        message.append(Component.literal("Mem: ").withStyle(ChatFormatting.GRAY));
        message.append(Component.literal(usedMemMB + "MB").withStyle(ChatFormatting.LIGHT_PURPLE));

        // Send to players with modulation broadcast enabled
        server.getPlayerList().getPlayers().forEach(player -> {
            if (DebugManager.isModulationBroadcastEnabled(player.getUUID())) {
                // Passing true shows the message in the action bar above the hotbar instead of in
                // chat.
                player.displayClientMessage(message, true);
            }
        });
    }

    private static String createProgressBar(double stress, ChatFormatting color) {
        int filled = (int) (stress * BAR_LENGTH);
        StringBuilder bar = new StringBuilder();
        bar.append(color.toString());
        for (int i = 0; i < filled; i++)
            bar.append(BLOCK_FULL);
        // §8 turns the empty cells dark grey after the filled cells in the stress colour.
        bar.append("§8");
        for (int i = filled; i < BAR_LENGTH; i++)
            bar.append(BLOCK_EMPTY);
        return bar.toString();
    }

    private static String createProgressBarSimple(double stress) {
        int filled = (int) (stress * BAR_LENGTH);
        StringBuilder bar = new StringBuilder();
        for (int i = 0; i < filled; i++)
            bar.append(BLOCK_FULL);
        for (int i = filled; i < BAR_LENGTH; i++)
            bar.append(BLOCK_EMPTY);
        return bar.toString();
    }
}
