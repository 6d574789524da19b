// Stand-in of the host (NeoForge): only what LagShield and its host call; not the real code.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** Posted when the server begins to stop. */
public class ServerStoppingEvent extends Event {
}
