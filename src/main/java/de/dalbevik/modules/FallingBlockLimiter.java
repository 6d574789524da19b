/*
 * Caps falling-block entities as they join a level. While LagShield forbids physics, every one is
 * refused. Otherwise, with the limiter enabled and on the server side, a new falling block is
 * refused and discarded once its chunk already holds the configured maximum.
 */
package de.dalbevik.modules;

import de.dalbevik.LagShieldMod;
import de.dalbevik.config.LagShieldConfig;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class FallingBlockLimiter {

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!LagShieldMod.allowPhysics && event.getEntity() instanceof FallingBlockEntity) {
            event.setCanceled(true);
            return;
        }
        if (!LagShieldConfig.SERVER.fallingBlockLimiterEnabled.get()) return;
        if (event.getLevel().isClientSide()) return;
        
        if (event.getEntity() instanceof FallingBlockEntity fallingBlock) {
            
            ChunkPos chunkPos = new ChunkPos(fallingBlock.blockPosition());
            // The search reaches 32 blocks around the new block's box and then keeps only entities
            // in its chunk. With a limit of 10 and 10 already there, the eleventh is cancelled.
            long count = event.getLevel().getEntitiesOfClass(FallingBlockEntity.class, fallingBlock.getBoundingBox().inflate(32.0))
                    .stream()
                    .filter(e -> new ChunkPos(e.blockPosition()).equals(chunkPos))
                    .count();
                    
            int limit = LagShieldConfig.SERVER.maxFallingBlocksPerChunk.get();
            
            if (count >= limit) {
                // Besides cancelling the join, the entity is discarded so that it is marked
                // removed.
                event.setCanceled(true);
                fallingBlock.discard();
            }
        }
    }
}
