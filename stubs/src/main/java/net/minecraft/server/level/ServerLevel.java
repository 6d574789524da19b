// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** An entity loads the chunk it joins in. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) {
            return false;
        }
        ChunkPos pos = entity.chunkPosition();
        chunkSource.getChunk(pos.x(), pos.z());
        return true;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        ChunkPos pos = new ChunkPos(blockEntity.getBlockPos());
        chunkSource.getChunk(pos.x(), pos.z()).setBlockEntity(blockEntity);
    }

    /** A live view, as the host's: an entity discarded while it is walked changes the walk. */
    public Iterable<Entity> getAllEntities() {
        return Collections.unmodifiableList(entities);
    }

    public LevelEntityGetter<Entity> getEntities() {
        return this::getAllEntities;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    /** Each entity present at the start of the tick is told to mods and then lives one tick, unless it was removed. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved()) continue;
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
            if (!entity.isRemoved()) entity.tick();
        }
        // As the host's entity trackers do: motion that the server marked is sent to the client,
        // which otherwise moves its player itself.
        for (ServerPlayer player : players()) {
            if (player.hurtMarked) {
                player.hurtMarked = false;
                player.motionSent.add(player.getDeltaMovement());
            }
        }
    }
}
