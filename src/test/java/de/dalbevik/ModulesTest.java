/*
 * Checks each module's effect on live entities, blocks and players by ticking the server and
 * reading the level. It covers the timed item cleaner and its warnings, orb merging, AI freezing
 * without the async system, spawn, falling-block and redstone limits per chunk, explosion
 * handling, and damping of player and vehicle speed. It also checks the despawn of stuck arrows
 * and the goals removed at spawn. The cleaner tests use waitForClean to line up with a cleaning
 * cycle before they measure, because its countdown keeps running between ticks.
 */
package de.dalbevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalbevik.config.LagShieldConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class ModulesTest extends LagShieldTestBase {

    @Test
    void timedCleanerWarnsThenRemovesOldItemsButNotBlacklistedOrYoungOnes() {
        LagShieldConfig.SERVER.worldCleanerEnabled.set(true);
        LagShieldConfig.SERVER.worldCleanerInterval.set(1);
        LagShieldConfig.SERVER.itemMinAge.set(10);
        ServerPlayer op = player(2, 0, 0);
        ServerPlayer player = player(0, 1, 1);
        LagShieldConfig.SERVER.broadcastMessages.set(false);
        // With broadcasts off, a full cycle still cleans but sends nothing to anyone.
        waitForClean();
        assertTrue(op.chat.isEmpty() && op.actionBar.isEmpty());

        LagShieldConfig.SERVER.broadcastMessages.set(true);
        ItemEntity old = addItem(Items.DIRT, 2);
        ItemEntity diamond = addItem(Items.DIAMOND, 3);
        // The warning five seconds before the clean marks the moment to add a young item. It is
        // far younger than the 10-second minimum age, so it survives the clean.
        tickUntil(() -> player.actionBar.contains("§c⚠ §lItem Clean §r§cin 5 seconds..."));
        ItemEntity young = addItem(Items.DIRT, 4);
        tickUntil(() -> !inLevel(old));

        // The diamond stays even though it is old, so it is treated as blacklisted. The young dirt
        // stays because of its age.
        assertTrue(inLevel(diamond) && inLevel(young));
        for (ServerPlayer each : List.of(op, player)) {
            assertEquals("§a✔ §7Automatic Timed Clean removed 1 old items.", each.chat.get(each.chat.size() - 1));
            assertTrue(each.actionBar.contains("§c⚠ §lItem Clean §r§cin 1 second..."));
        }
    }

    @Test
    void cleanerWarnsAtTheSetTimesInChatOnlyAtAMinuteOrMoreAndInTheLastFiveSeconds() {
        LagShieldConfig.SERVER.worldCleanerEnabled.set(true);
        LagShieldConfig.SERVER.worldCleanerInterval.set(2);
        ServerPlayer player = player(0, 0, 0);
        // The first wait lines up with a clean. The second one then records a whole two-minute
        // cycle from its start.
        waitForClean();
        player.chat.clear();
        player.actionBar.clear();
        waitForClean();

        List<String> bar = new ArrayList<>(List.of("§e⚠ §lItem Clean §r§ein 1 minute...",
                "§e⚠ §lItem Clean §r§ein 30 seconds...", "§c⚠ §lItem Clean §r§cin 10 seconds..."));
        // Chat gets only the one-minute notice and the last five seconds. The action bar also gets
        // the 30- and 10-second notices.
        List<String> chat = new ArrayList<>(List.of("§eNext item clean in 1 minute."));
        for (String left : List.of("5 seconds", "4 seconds", "3 seconds", "2 seconds", "1 second")) {
            bar.add("§c⚠ §lItem Clean §r§cin " + left + "...");
            chat.add("§eNext item clean in " + left + ".");
        }
        chat.add("§a✔ §7Automatic Timed Clean removed 1 old items."); // the probe
        assertEquals(bar, player.actionBar);
        assertEquals(chat, player.chat);
    }

    @Test
    void nearbyOrbsMergeIntoOneWithTheSummedValueWhereTheOlderOneWas() {
        ExperienceOrb older = new ExperienceOrb(level, 0, 64, 0, 3);
        CompoundTag stacked = new CompoundTag();
        // The Count tag makes this one entity stand for two orbs of 3, worth 6 in all.
        stacked.putInt("Count", 2); // two orbs of 3 stacked in one
        older.readAdditionalSaveData(stacked);
        level.addFreshEntity(older);
        // Three ticks first make this orb the older one, so the merge keeps its position.
        tick(3);
        ExperienceOrb younger = new ExperienceOrb(level, 1, 64, 0, 4);
        ExperienceOrb distant = new ExperienceOrb(level, 10, 64, 0, 5);
        level.addFreshEntity(younger);
        level.addFreshEntity(distant);
        tick(10);

        List<ExperienceOrb> orbs = level.getEntitiesOfClass(ExperienceOrb.class, new AABB(-20, 0, -20, 20, 100, 20));
        assertEquals(2, orbs.size());
        assertEquals(distant, orbs.get(0));
        // 6 from the stacked orb plus 4 from the younger orb gives 10, placed at the older orb's x
        // of 0. The orb 10 blocks away does not merge.
        assertEquals(10, orbs.get(1).getValue());
        assertEquals(0.0, orbs.get(1).getX());
    }

    @Test
    void withoutAsyncMobsFreezeAwayFromPlayersAndKeepMovingNearThem() {
        LagShieldConfig.SERVER.asyncSystemEnabled.set(false);
        ServerPlayer player = player(0, 0, 0);
        Mob near = add(EntityType.ZOMBIE, 10, 0);
        Mob far = add(EntityType.ZOMBIE, 150, 0);
        // Without the async system the freeze is applied on the tick itself. One tick freezes the
        // zombie 150 blocks away and leaves the one 10 blocks away.
        tick(1);
        assertFalse(near.isNoAi());
        assertTrue(far.isNoAi());

        player.setPos(150, 64, 10);
        tick(20);
        assertFalse(far.isNoAi());
        assertTrue(near.isNoAi());
        LagShieldConfig.SERVER.smartAiEnabled.set(false); // turned off, it thaws what it froze
        tick(1);
        assertFalse(near.isNoAi());
    }

    @Test
    void mobsHurtByAnEntityStayActiveForTheSetTime() {
        LagShieldConfig.SERVER.asyncSystemEnabled.set(false);
        // A duration of 1 gives a 20-tick window of active AI after the hit.
        LagShieldConfig.SERVER.aiHurtDuration.set(1);
        ServerPlayer player = player(0, 0, 0);
        Mob hit = add(EntityType.ZOMBIE, 150, 0);
        Mob fallen = add(EntityType.ZOMBIE, 150, 20);
        tick(20);
        hit.hurt(new DamageSource(player), 1);
        // The hit from a null entity does not count as a hit by an entity, so that zombie stays
        // frozen.
        fallen.hurt(new DamageSource(null), 1);

        assertFalse(hit.isNoAi());
        assertTrue(fallen.isNoAi());
        tick(20); // checked again at game time 21, inside the 20-tick window
        assertFalse(hit.isNoAi());
        tick(20); // and at 41, after it
        assertTrue(hit.isNoAi());
    }

    @Test
    void naturalSpawnsWaitWhileSpawningIsOffAndEachChunkHasALimit() {
        // NORMAL mode turns mob spawning off on the next loop, which blocks natural spawns but not
        // spawn eggs.
        mod.setManualMode("NORMAL");
        runLoop();
        BlockPos pos = new BlockPos(1, 64, 1);

        assertNull(EntityType.ZOMBIE.spawn(level, pos, MobSpawnType.NATURAL));
        assertNotNull(EntityType.ZOMBIE.spawn(level, pos, MobSpawnType.SPAWN_EGG));
        LagShieldConfig.SERVER.asyncSystemEnabled.set(false);
        // The first egg spawn already put one zombie in this chunk. With a limit of 2 one more
        // fits, and the third is refused. A villager still spawns, and so does a zombie in the
        // chunk at x 40.
        LagShieldConfig.SERVER.mobLimitLag.set(2);
        assertNotNull(EntityType.ZOMBIE.spawn(level, pos, MobSpawnType.SPAWN_EGG));
        assertNull(EntityType.ZOMBIE.spawn(level, pos, MobSpawnType.SPAWN_EGG));
        assertNotNull(EntityType.VILLAGER.spawn(level, pos, MobSpawnType.SPAWN_EGG));
        assertNotNull(EntityType.ZOMBIE.spawn(level, new BlockPos(40, 64, 1), MobSpawnType.SPAWN_EGG));
    }

    @Test
    void survivalPlayersOverTheStressTieredLimitAreDampedHorizontally() {
        ServerPlayer walker = player(0, 0, 0);
        ServerPlayer flyer = player(0, 5, 5);
        flyer.setGameMode(GameType.CREATIVE);
        walker.setDeltaMovement(1.5, 0.3, 0);
        flyer.setDeltaMovement(1.5, 0.3, 0);
        tick(2);
        // The walker's horizontal speed of 1.5 is below 1.8, so it is unchanged.
        assertEquals(1.5, walker.getDeltaMovement().x); // below the relaxed limit of 1.8

        LagShieldMod.stressLevel = 0.5; // the moderate limit of 1.2
        tick(2);
        // At 0.5 stress, 1.5 is above the 1.2 limit, so x is scaled to 0.9 while y stays 0.3. The
        // creative flyer is not damped.
        assertEquals(0.9, walker.getDeltaMovement().x, 1e-9);
        assertEquals(0.3, walker.getDeltaMovement().y);
        assertEquals(1.5, flyer.getDeltaMovement().x);
        tick(1);
        // After the damping, the new motion is sent to the client once.
        assertEquals(List.of(walker.getDeltaMovement()), walker.motionSent); // the client is told
    }

    @Test
    void arrowsInTheGroundDisappearAfterTheSetTime() {
        LagShieldConfig.SERVER.projectileDespawnTime.set(1);
        AbstractArrow stuck = add(EntityType.ARROW, 0, 0);
        AbstractArrow flying = add(EntityType.ARROW, 5, 5);
        CompoundTag inGround = new CompoundTag();
        inGround.putBoolean("inGround", true);
        // The save tag marks the arrow as stuck in the ground, which starts its one-second despawn
        // count.
        stuck.readAdditionalSaveData(inGround);

        // It survives 21 ticks and is gone on the 22nd. The arrow still flying is never removed.
        tick(21);
        assertTrue(inLevel(stuck));
        tick(1);
        assertFalse(inLevel(stuck));
        assertTrue(inLevel(flying));
    }

    @Test
    void fallingBlocksPastTheChunkLimitOrWithoutPhysicsAreCancelled() {
        LagShieldConfig.SERVER.maxFallingBlocksPerChunk.set(2);
        add(EntityType.FALLING_BLOCK, 1, 1);
        add(EntityType.FALLING_BLOCK, 2, 2);

        // The third falling block in chunk (0, 0) passes the limit of 2 and is cancelled. The
        // chunk at 40, 40 is empty and accepts one. With physics off, any falling block is
        // cancelled.
        assertFalse(level.addFreshEntity(create(EntityType.FALLING_BLOCK, 3, 3)));
        assertTrue(level.addFreshEntity(create(EntityType.FALLING_BLOCK, 40, 40)));
        LagShieldMod.allowPhysics = false;
        assertFalse(level.addFreshEntity(create(EntityType.FALLING_BLOCK, 80, 80)));
    }

    @Test
    void redstoneUpdatesPastTheChunkLimitAreCancelledUntilTheTickEnds() {
        LagShieldConfig.SERVER.maxRedstonePerChunk.set(100);
        BlockPos pos = new BlockPos(1, 64, 1);
        BlockPos otherChunk = new BlockPos(20, 64, 1);
        // One tick first, so the per-chunk counts start from a finished tick.
        tick(1);

        for (int i = 0; i < 100; i++) assertTrue(level.updateNeighborsAt(pos));
        // The 101st update in the chunk is cancelled. Another chunk has its own count, and the
        // next tick resets it.
        assertFalse(level.updateNeighborsAt(pos));
        assertTrue(level.updateNeighborsAt(otherChunk));
        tick(1);
        assertTrue(level.updateNeighborsAt(pos));

        LagShieldConfig.SERVER.redstoneLimiterEnabled.set(false);
        for (int i = 0; i < 101; i++) assertTrue(level.updateNeighborsAt(pos));
        // With the limiter off, 101 updates pass. allowRedstone=false still cancels updates
        // without the limiter.
        LagShieldMod.allowRedstone = false;
        assertFalse(level.updateNeighborsAt(otherChunk));
    }

    @Test
    void explosionsAreCancelledWhileDisallowedAndDoNotPushPrimedTnt() {
        Mob zombie = add(EntityType.ZOMBIE, 2, 0);
        PrimedTnt tnt = add(EntityType.TNT, -2, 0);
        BlockPos tntBlock = new BlockPos(0, 64, 2);
        level.setBlockAndUpdate(tntBlock, Blocks.TNT.defaultBlockState());
        LagShieldMod.allowExplosions = false;
        // With explosions disallowed the explosion is cancelled, so the zombie gets no push.
        level.explode(0, 64, 0, 4);
        assertEquals(0.0, zombie.getDeltaMovement().x);

        LagShieldMod.allowExplosions = true;
        level.explode(0, 64, 0, 4);
        assertTrue(zombie.getDeltaMovement().x > 0);
        // The allowed explosion pushes the zombie away along +x, but the primed TNT gets no push
        // and the TNT block is not primed.
        assertEquals(0.0, tnt.getDeltaMovement().x);
        assertTrue(level.getBlockState(tntBlock).is(Blocks.TNT)); // not primed
    }

    @Test
    void fastVehiclesAreSlowedHorizontally() {
        VehicleEntity fast = add(EntityType.MINECART, 0, 0);
        VehicleEntity slow = add(EntityType.MINECART, 5, 5);
        fast.setDeltaMovement(1.0, 0.5, 0); // squared speed 1.25, over 0.3
        slow.setDeltaMovement(0.5, 0, 0); // 0.25
        // After one tick the fast cart's x of 1.0 becomes 0.7 and its y stays 0.5. The slow cart,
        // at 0.25, is below 0.3 and is not changed.
        tick(1);

        assertEquals(0.7, fast.getDeltaMovement().x, 1e-9);
        assertEquals(0.5, fast.getDeltaMovement().y);
        assertEquals(0.5, slow.getDeltaMovement().x);
    }

    @Test
    void breedTemptAndPanicGoalsAreDroppedAtSpawn() {
        TamableAnimal wolf = EntityType.WOLF.spawn(level, new BlockPos(0, 64, 0), MobSpawnType.SPAWN_EGG);

        List<String> goals = new ArrayList<>();
        wolf.goalSelector.getAvailableGoals().forEach(goal -> goals.add(goal.getGoal().getClass().getSimpleName()));
        // FloatGoal is the only goal left on the spawned wolf.
        assertEquals(List.of("FloatGoal"), goals);
    }

    /** Ticks until the cleaner has cleaned, which an old item shows by leaving. */
    private void waitForClean() {
        ItemEntity probe = addItem(Items.DIRT, 0);
        // Ticking for the minimum age makes the probe old enough to be cleaned. tickUntil then
        // waits, up to 10,000 ticks, for it to leave. The assertion fails if the cap ran out
        // first.
        tick(20 * LagShieldConfig.SERVER.itemMinAge.get());
        tickUntil(() -> !inLevel(probe));
        assertFalse(inLevel(probe));
    }
}
