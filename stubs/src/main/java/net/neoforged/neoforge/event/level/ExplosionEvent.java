// Stand-in of the host (NeoForge): only what LagShield and its host call; not the real code.
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ExplosionEvent extends Event {

    private final Level level;

    protected ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Posted before an explosion does anything; cancelling it stops the explosion. */
    public static class Start extends ExplosionEvent implements ICancellableEvent {
        public Start(Level level) {
            super(level);
        }
    }

    /** Posted with the entities and blocks an explosion is about to affect; only those left in the lists are affected. */
    public static class Detonate extends ExplosionEvent {

        private final List<Entity> affectedEntities;
        private final List<BlockPos> affectedBlocks;

        public Detonate(Level level, List<Entity> affectedEntities, List<BlockPos> affectedBlocks) {
            super(level);
            this.affectedEntities = affectedEntities;
            this.affectedBlocks = affectedBlocks;
        }

        public List<Entity> getAffectedEntities() {
            return affectedEntities;
        }

        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }
    }
}
