/*
 * Drives the mod's adaptive and fixed modes through whole server ticks and checks stress,
 * switches, limits and AI culling. Each test sets the mod's static fields or config, ticks with
 * runLoop, which runs the main loop once, or with runAsyncPass, which starts an async pass and
 * lets it apply, and then reads the statics or the level. Stress moves by 0.05 per loop and is
 * clamped to the range 0 to 1. A watcher with modulation broadcast on receives the reports on
 * their action bar.
 */
package de.dalbevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalbevik.config.LagShieldConfig;
import de.dalbevik.managers.DebugManager;
import de.dalbevik.modules.EntityLimiter;
import de.dalbevik.modules.SmartAiHandler;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class AdaptiveTest extends LagShieldTestBase {

    @Test
    void adaptiveModeThrottlesUnderLoadAndRelaxesAfterIt() {
        // With one player online and a threshold of 1, the player trigger fires on every loop, so
        // stress rises by 0.05 per loop.
        LagShieldConfig.SERVER.playerThreshold.set(1);
        ServerPlayer watcher = player(2, 0, 0);
        DebugManager.setModulationBroadcast(watcher.getUUID(), true);

        // Ten loops take stress from 0 to 0.50, which is still not throttled. The eleventh brings
        // it to 0.55, the first step that throttles.
        for (int i = 0; i < 10; i++) runLoop();
        assertFalse(LagShieldMod.isThrottled);
        runLoop();
        assertEquals(0.55, LagShieldMod.stressLevel, 1e-9);
        assertTrue(LagShieldMod.isThrottled);
        assertFalse(LagShieldMod.allowRedstone || LagShieldMod.allowPhysics || LagShieldMod.allowMobSpawning
                || LagShieldMod.allowExplosions);
        assertTrue(lastReport(watcher).contains("Task: Applying Stricter Limits"));

        // With the only firing trigger off, the next loop lowers stress and lifts the throttle.
        LagShieldConfig.SERVER.triggerByPlayers.set(false);
        runLoop();
        assertFalse(LagShieldMod.isThrottled);
        assertTrue(LagShieldMod.allowRedstone && LagShieldMod.allowPhysics && LagShieldMod.allowMobSpawning
                && LagShieldMod.allowExplosions);
        assertTrue(lastReport(watcher).contains("Task: Relaxing Limits"));
    }

    /**
     * Each case sets stress, runs one loop and checks it. A firing trigger adds 0.05 and no
     * trigger subtracts 0.05. With hybrid logic on, both triggers must fire. Stress is clamped to
     * 0 to 1, so 0.98 becomes 1.0 and 0.02 becomes 0.0.
     */
    @Test
    void stressFollowsTheTriggersEitherOrBothAndStaysBetweenZeroAndOne() {
        // Each tick of this entity takes 25 ms, above the lowest MSPT threshold.
        level.addFreshEntity(new Entity(EntityType.TNT, level) {
            @Override
            public void tick() {
                super.tick();
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        player(0, 0, 0);
        tick(1); // the average holds finished ticks only, so a loop on the first tick would see none
        // A 25 ms tick is above 20 ms, so the MSPT trigger fires.
        LagShieldConfig.SERVER.lagThresholdMSPT.set(20.0);
        LagShieldConfig.SERVER.playerThreshold.set(1);

        LagShieldConfig.SERVER.triggerByPlayers.set(false);
        assertStressAfterLoop(0.0, 0.05); // lag alone
        LagShieldConfig.SERVER.triggerByMspt.set(false);
        assertStressAfterLoop(0.05, 0.0); // no trigger on
        LagShieldConfig.SERVER.triggerByPlayers.set(true);
        assertStressAfterLoop(0.0, 0.05); // players alone
        LagShieldConfig.SERVER.useHybridLogic.set(true);
        assertStressAfterLoop(0.05, 0.0); // players alone, both required
        LagShieldConfig.SERVER.triggerByMspt.set(true);
        assertStressAfterLoop(0.0, 0.05); // both
        assertStressAfterLoop(0.98, 1.0);
        // One player no longer reaches a threshold of 2, so only lag fires, and hybrid logic then
        // counts that as no trigger.
        LagShieldConfig.SERVER.playerThreshold.set(2);
        assertStressAfterLoop(0.02, 0.0); // lag alone, both required
    }

    /**
     * A report goes out when stress has moved five or more points from the last reported value, or
     * when it crosses into another tier, which 25% starts. A one-point move inside a tier stays
     * silent.
     */
    @Test
    void modulationIsReportedOnFivePointStepsAndOnTierCrossings() {
        LagShieldConfig.SERVER.playerThreshold.set(1);
        ServerPlayer watcher = player(2, 0, 0);
        DebugManager.setModulationBroadcast(watcher.getUUID(), true);
        // Starting at 0.90 and ending at 0.95 leaves the last report far above 24%, so the drop to
        // 24% is at least five points and is reported.
        assertStressAfterLoop(0.90, 0.95); // reported or not, the last report is now far above 24%
        assertStressAfterLoop(0.19, 0.24);
        int reports = watcher.actionBar.size();
        assertTrue(lastReport(watcher).contains(" 24%"));

        assertStressAfterLoop(0.20, 0.25); // one point up, into the next tier
        assertEquals(reports + 1, watcher.actionBar.size());
        assertTrue(lastReport(watcher).contains("THROTTLING:  [") && lastReport(watcher).contains(" 25%"));
        // 26% is one point from the 25% report and in the same tier, so the report count stays the
        // same.
        assertStressAfterLoop(0.21, 0.26); // one point up, same tier
        assertEquals(reports + 1, watcher.actionBar.size());
    }

    /**
     * A loop is 20 ticks, one second. The second aggressive loop adds no cleanup message, so
     * cleanups are spaced by more than that.
     */
    @Test
    void fixedModesSetTheirSwitchesAndAggressiveCleansAtMostEvery30Seconds() {
        ServerPlayer op = player(2, 0, 0);
        ServerPlayer player = player(0, 1, 1);
        ItemEntity item = addItem(Items.DIRT, 2);

        setMode(op, "aggressive");
        assertEquals(1.0, LagShieldMod.stressLevel);
        assertSwitches(false);
        assertFalse(inLevel(item));
        // The op's chat was cleared before the loop, so this message comes from the loop's
        // cleanup. Only the op gets it, as an admin broadcast. The non-op player's empty chat
        // checks that.
        assertEquals(List.of("§c[Aggressive Mode] Removed 0 mobs and 1 items."), op.chat);
        assertTrue(player.chat.isEmpty());
        runLoop();
        assertEquals(1, op.chat.size());

        setMode(op, "eco");
        assertSwitches(true);
        assertEquals(0.0, LagShieldMod.stressLevel); // no longer pinned
        setMode(op, "normal");
        assertSwitches(false);
        setMode(op, "off");
        assertSwitches(true);
        setMode(op, "aggressive");
        // With the master switch off, one tick resets the switches and stress even under
        // aggressive mode.
        LagShieldConfig.SERVER.masterSwitch.set(false);
        tick(1);
        assertSwitches(true);
        assertEquals(0.0, LagShieldMod.stressLevel);
    }

    /**
     * Off gives 50 mobs and a radius of 24. Eco and unthrottled adaptive give 70 and 32. Normal
     * and throttled adaptive give 25 and 12. Adaptive follows isThrottled, read at the moment the
     * values are queried.
     */
    @Test
    void mobLimitAndAiRadiusFollowTheMode() {
        ServerPlayer op = player(2, 0, 0);
        setMode(op, "off");
        assertLimitAndRadius(50, 24.0);
        setMode(op, "eco");
        assertLimitAndRadius(70, 32.0);
        setMode(op, "normal");
        assertLimitAndRadius(25, 12.0);
        setMode(op, "adaptive");
        assertLimitAndRadius(70, 32.0);
        LagShieldMod.isThrottled = true;
        assertLimitAndRadius(25, 12.0);
    }

    @Test
    void crowdedChunksTurnAwayMobsButNotVips() {
        // At stress 1.0 the chunk cap is (int) (50 - 1.0 * 45) = 5. The six zombies at x 1600 to
        // 1605 all lie in chunk 100, so the cached count exceeds it.
        LagShieldMod.stressLevel = 1.0; // a main loop may lower it during the pass
        for (int i = 0; i < 6; i++) add(EntityType.ZOMBIE, 1600 + i, 1600);
        runAsyncPass();
        LagShieldMod.stressLevel = 1.0;

        // The zombie is refused in the crowded chunk. A villager is still let in, as a VIP. A
        // zombie at x 1700, in chunk 106, has no crowded count and is let in.
        assertFalse(level.addFreshEntity(create(EntityType.ZOMBIE, 1610, 1610)));
        assertTrue(level.addFreshEntity(create(EntityType.VILLAGER, 1610, 1610)));
        assertTrue(level.addFreshEntity(create(EntityType.ZOMBIE, 1700, 1600)));
    }

    @Test
    void spawnCapShrinksWithStressAndACountAtTheCapStillSpawns() {
        // 27 zombies spread over x 3200 to 3215 and z 3200 to 3201 all fall in chunk (200, 200).
        for (int i = 0; i < 27; i++) add(EntityType.ZOMBIE, 3200 + (i % 16), 3200 + i / 16);
        LagShieldMod.stressLevel = 0.5;
        runAsyncPass();
        LagShieldMod.stressLevel = 0.5; // cap (int) (50 - 0.5 * 45) = 27

        // A cached count of 27 equal to the cap still admits, so a spawn is refused only when the
        // count is above the cap.
        assertTrue(level.addFreshEntity(create(EntityType.ZOMBIE, 3210, 3210)));
        LagShieldMod.stressLevel = 0.6; // cap 23
        assertFalse(level.addFreshEntity(create(EntityType.ZOMBIE, 3210, 3210)));
    }

    /**
     * Mobs outside the active range around players are frozen with setNoAi. VIPs are never frozen.
     * The pass thaws only mobs it froze itself, so a mob set to no-AI by other code keeps that
     * state. It also caches a mob count per chunk.
     */
    @Test
    void asyncPassFreezesMobsFarFromPlayersThawsNearOnesAndCountsEachChunk() {
        LagShieldMod.stressLevel = 0.5; // active range 45 - 0.5 * 35 = 27.5 blocks, 29.25 after a loop
        ServerPlayer player = player(0, 0, 0);
        Mob near = add(EntityType.ZOMBIE, 20, 0);
        Mob statue = add(EntityType.ZOMBIE, 20, 5);
        statue.setNoAi(true); // by someone else
        Mob far = add(EntityType.ZOMBIE, 100, 0);
        Villager vip = add(EntityType.VILLAGER, 100, 5);
        runAsyncPass();

        assertFalse(near.isNoAi());
        assertTrue(far.isNoAi());
        assertFalse(vip.isNoAi());
        // Chunk (1, 0) holds near and statue, and chunk (6, 0) holds far and the villager. Each
        // count is 2, so frozen mobs and VIPs are counted too.
        assertEquals(2, mod.getAsyncSystem().getCachedMobCount(new ChunkPos(1, 0)));
        assertEquals(2, mod.getAsyncSystem().getCachedMobCount(new ChunkPos(6, 0)));
        player.setPos(100, 64, 0);
        // Stress is reset because the previous pass's loop may have lowered it, which would widen
        // the active range.
        LagShieldMod.stressLevel = 0.5;
        runAsyncPass();
        assertFalse(far.isNoAi());
        assertTrue(near.isNoAi());
        assertTrue(statue.isNoAi());

        LagShieldConfig.SERVER.asyncAiCulling.set(false); // turned off, it thaws what it froze
        runAsyncPass();
        assertFalse(near.isNoAi());
        LagShieldConfig.SERVER.asyncAiCulling.set(true);
        player.setPos(0, 64, 0);
        LagShieldMod.stressLevel = 0.5;
        runAsyncPass();
        assertTrue(far.isNoAi());
        LagShieldMod.stressLevel = 0.0; // relaxed, it thaws what it froze
        runAsyncPass();
        assertFalse(far.isNoAi());
        assertTrue(statue.isNoAi());
    }

    private void setMode(ServerPlayer op, String mode) {
        run(op, "lagshield mode " + mode);
        op.chat.clear();
        runLoop();
    }

    private void assertStressAfterLoop(double before, double after) {
        LagShieldMod.stressLevel = before;
        runLoop();
        assertEquals(after, LagShieldMod.stressLevel, 1e-9);
    }

    private static void assertSwitches(boolean allowed) {
        assertEquals(List.of(allowed, allowed, allowed, allowed, !allowed), List.of(LagShieldMod.allowRedstone,
                LagShieldMod.allowPhysics, LagShieldMod.allowMobSpawning, LagShieldMod.allowExplosions,
                LagShieldMod.isThrottled));
    }

    private static void assertLimitAndRadius(int mobLimit, double aiRadius) {
        assertEquals(mobLimit, EntityLimiter.getDynamicMobLimit());
        assertEquals(aiRadius, SmartAiHandler.getDynamicAiRadius());
    }

    private static String lastReport(ServerPlayer watcher) {
        return watcher.actionBar.get(watcher.actionBar.size() - 1);
    }
}
