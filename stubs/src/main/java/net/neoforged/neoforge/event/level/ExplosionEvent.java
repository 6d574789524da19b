// Stand-in of the host (NeoForge): only what LagShield and its host call; not the real code.
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ExplosionEvent extends Event {

    /** Posted before an explosion does anything; cancelling it stops the explosion. */
    public static class Start extends ExplosionEvent implements ICancellableEvent {
    }

    /** Posted with the entities an explosion is about to affect; only those left in the list are affected. */
    public static class Detonate extends ExplosionEvent {

        private final List<Entity> affectedEntities;

        public Detonate(List<Entity> affectedEntities) {
            this.affectedEntities = affectedEntities;
        }

        public List<Entity> getAffectedEntities() {
            return affectedEntities;
        }
    }
}
