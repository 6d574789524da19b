// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** A server with one level. Mods must be loaded before it is created, so that their commands are registered. */
public class MinecraftServer {

    private final List<ServerLevel> levels = List.of(new ServerLevel(this));
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** Durations of the last 100 ticks, in nanoseconds. */
    private final long[] tickTimesNanos = new long[100];
    private int tickCount;
    private int ticksMeasured;

    public MinecraftServer() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    public ServerLevel overworld() {
        return levels.get(0);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console, with the highest permission level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    public void sendSystemMessage(Component message) {
        System.out.println(message.getString().replaceAll("§.", ""));
    }

    /** Queues a task for the server thread; it runs during the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks on the calling thread until isDone holds, waiting for more meanwhile. */
    public void managedBlock(BooleanSupplier isDone) {
        while (!isDone.getAsBoolean()) {
            Runnable task = tasks.poll();
            if (task != null) {
                task.run();
            } else {
                LockSupport.parkNanos(100_000L);
            }
        }
    }

    public int getTickCount() {
        return tickCount;
    }

    /** The average duration of the finished ticks, at most the last 100 of them. */
    public long getAverageTickTimeNanos() {
        long total = 0;
        for (long nanos : tickTimesNanos) total += nanos;
        return ticksMeasured == 0 ? 0 : total / Math.min(ticksMeasured, tickTimesNanos.length);
    }

    /** One tick: the levels' entities, then the queued tasks, then the mods' end-of-tick work. */
    public void tickServer() {
        long start = System.nanoTime();
        tickCount++;
        for (ServerLevel level : levels) {
            level.tick();
        }
        for (Runnable task; (task = tasks.poll()) != null;) {
            task.run();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        tickTimesNanos[ticksMeasured++ % tickTimesNanos.length] = System.nanoTime() - start;
    }
}
