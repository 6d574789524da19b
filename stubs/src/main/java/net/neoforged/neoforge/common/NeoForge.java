// Stand-in of the host (NeoForge): only what LagShield and its host call; not the real code.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game's event bus, on which the host posts its events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
