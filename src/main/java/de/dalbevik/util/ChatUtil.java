package de.dalbevik.util;

import de.dalbevik.config.LagShieldConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Sends LagShield's messages to the players of the running server. Nothing is sent while no
 * server runs or while broadcastMessages is off.
 */
public class ChatUtil {

    public static void broadcast(String message) {
        send(message, false, 0);
    }

    public static void broadcastActionBar(String message) {
        send(message, true, 0);
    }

    /**
     * Operators only, at permission level 2, the level that /lagshield requires.
     */
    public static void broadcastAdmin(String message) {
        send(message, false, 2);
    }

    private static void send(String message, boolean actionBar, int permissionLevel) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !LagShieldConfig.SERVER.broadcastMessages.get())
            return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.hasPermissions(permissionLevel)) {
                player.displayClientMessage(Component.literal(message), actionBar);
            }
        }
    }
}
