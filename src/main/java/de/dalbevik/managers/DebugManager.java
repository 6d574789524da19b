/*
 * Keeps a static set of player UUIDs with modulation broadcasts switched on: enabling adds the
 * UUID, disabling removes it, and the query checks membership.
 */
package de.dalbevik.managers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class DebugManager {

    private static final Set<UUID> modulationBroadcastPlayers = new HashSet<>();

    public static void setModulationBroadcast(UUID uuid, boolean enabled) {
        if (enabled) {
            modulationBroadcastPlayers.add(uuid);
        } else {
            modulationBroadcastPlayers.remove(uuid);
        }
    }

    public static boolean isModulationBroadcastEnabled(UUID uuid) {
        return modulationBroadcastPlayers.contains(uuid);
    }
}
