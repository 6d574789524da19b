// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/** The entities of one world and what happens among them. Used on the server thread alone. */
public class Level {

    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    public boolean isClientSide() {
        return false;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** The entity joins unless a mod cancels its join event. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** The nearest player closer than distance to the entity, or null. */
    public ServerPlayer getNearestPlayer(Entity entity, double distance) {
        ServerPlayer nearest = null;
        double best = distance * distance;
        for (Entity other : entities) {
            double distanceSqr = other.position().distanceToSqr(entity.position());
            if (other instanceof ServerPlayer player && distanceSqr < best) {
                nearest = player;
                best = distanceSqr;
            }
        }
        return nearest;
    }

    /** Tells the neighbours of a block that it changed; false when a mod cancelled the update. */
    public boolean updateNeighborsAt(BlockPos pos) {
        return !NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(pos)).isCanceled();
    }

    /**
     * Pushes the entities within radius of the centre away from it, harder the closer they are. Mods
     * may cancel the explosion or take entities out of the affected list first.
     */
    public void explode(double x, double y, double z, float radius) {
        if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Start()).isCanceled()) {
            return;
        }
        Vec3 centre = new Vec3(x, y, z);
        List<Entity> affected = new ArrayList<>();
        for (Entity entity : getEntitiesOfClass(Entity.class, new AABB(x, y, z, x, y, z).inflate(radius))) {
            if (entity.position().distanceToSqr(centre) <= radius * radius) {
                affected.add(entity);
            }
        }
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(affected));
        for (Entity entity : affected) {
            Vec3 away = entity.position().add(-x, -y, -z);
            double push = (1.0 - away.length() / radius) / Math.max(away.length(), 1.0E-4);
            entity.setDeltaMovement(entity.getDeltaMovement().add(away.x * push, away.y * push, away.z * push));
        }
    }
}
