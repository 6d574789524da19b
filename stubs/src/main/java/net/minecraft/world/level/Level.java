// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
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
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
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

    /** A block that was never set is air. */
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return true;
    }

    /** Tells the neighbours of a block that it changed; false when a mod cancelled the update. */
    public boolean updateNeighborsAt(BlockPos pos) {
        return !NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(pos)).isCanceled();
    }

    /**
     * Pushes the entities within radius of the centre away from it, harder the closer they are, and
     * destroys the blocks within it, priming TNT blocks. Mods may cancel the explosion or take
     * entities and blocks out of the affected lists first.
     */
    public void explode(double x, double y, double z, float radius) {
        if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(this)).isCanceled()) {
            return;
        }
        Vec3 centre = new Vec3(x, y, z);
        List<Entity> affected = new ArrayList<>();
        for (Entity entity : getEntitiesOfClass(Entity.class, new AABB(x, y, z, x, y, z).inflate(radius))) {
            if (entity.position().distanceToSqr(centre) <= radius * radius) {
                affected.add(entity);
            }
        }
        List<BlockPos> affectedBlocks = new ArrayList<>();
        for (BlockPos pos : blocks.keySet()) {
            if (new Vec3(pos.x() + 0.5, pos.y() + 0.5, pos.z() + 0.5).distanceToSqr(centre) <= radius * radius) {
                affectedBlocks.add(pos);
            }
        }
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, affected, affectedBlocks));
        for (BlockPos pos : affectedBlocks) {
            if (blocks.remove(pos).is(Blocks.TNT)) {
                PrimedTnt primed = EntityType.TNT.create(this);
                primed.setPos(pos.x() + 0.5, pos.y(), pos.z() + 0.5);
                addFreshEntity(primed);
            }
        }
        for (Entity entity : affected) {
            Vec3 away = entity.position().add(-x, -y, -z);
            double push = (1.0 - away.length() / radius) / Math.max(away.length(), 1.0E-4);
            entity.setDeltaMovement(entity.getDeltaMovement().add(away.x * push, away.y * push, away.z * push));
        }
    }
}
