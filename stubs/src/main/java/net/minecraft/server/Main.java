// Stand-in of the host (Minecraft's dedicated server and NeoForge's loader): starts the server with
// LagShield loaded; not the real code.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import de.dalbevik.LagShieldMod;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Loads the mod, then ticks the server 20 times a second on its own thread while the console's
 * lines run as commands of an operator on that thread. "stop", or the end of the input, stops it.
 */
public class Main {

    private static volatile boolean running = true;

    public static void main(String[] args) throws Exception {
        // As the loader does: a container for the id in @Mod, and a bus of the mod's own.
        String modId = LagShieldMod.class.getAnnotation(Mod.class).value();
        new LagShieldMod(new ModContainer(modId), BusBuilder.builder().build());

        MinecraftServer server = new MinecraftServer();
        Thread serverThread = new Thread(() -> {
            while (running) {
                long start = System.currentTimeMillis();
                server.tickServer();
                try {
                    Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "Server thread");
        serverThread.start();
        System.out.println("Server started. Type 'lagshield help', or 'stop' to stop.");

        CommandSourceStack console = server.createCommandSourceStack();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null && !line.trim().matches("/?stop");) {
            String command = line.trim();
            if (!command.isEmpty()) {
                server.execute(() -> server.getCommands().performPrefixedCommand(console, command));
            }
        }

        // Queued like a command, so the commands typed before it still run.
        server.execute(() -> running = false);
        serverThread.join();
        ServerLifecycleHooks.handleServerStopping(server);
        System.out.println("Server stopped.");
    }
}
