// Stand-in of the host (NeoForge): only what LagShield and its host call; not the real code.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted before an entity joins a level; cancelling it keeps the entity out. */
public class EntityJoinLevelEvent extends EntityEvent implements ICancellableEvent {

    private final Level level;

    public EntityJoinLevelEvent(Entity entity, Level level) {
        super(entity);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
