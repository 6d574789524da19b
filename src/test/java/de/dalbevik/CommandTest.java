/*
 * Exercises the /lagshield command tree from typed commands, reading the replies from the sender's
 * recorded chat. It covers registration at load, the status report, forceclean with its
 * protections and blacklist, mode changes, permission and help output, and the modulation
 * broadcast. It also checks the log file, which is written when the server stops. A mode set by
 * command takes effect only on the next main loop, so those tests run a loop before checking.
 */
package de.dalbevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalbevik.config.LagShieldConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

class CommandTest extends LagShieldTestBase {

    @Test
    void loadingRegistersTheServerConfigTheCommandAndTheLog() {
        // Loading the mod registered a SERVER config with the mod's spec, created the logs
        // directory and added the command.
        ModConfig config = CONTAINER.getConfig("lagshield-server.toml");
        assertEquals(ModConfig.Type.SERVER, config.getType());
        assertSame(LagShieldConfig.SERVER_SPEC, config.getSpec());
        assertTrue(new File("logs").isDirectory());
        assertFalse(run(player(2, 0, 0), "lagshield help").isEmpty());
    }

    @Test
    void statusReportsTheServerAndTheWorld() throws ReflectiveOperationException {
        ServerPlayer op = player(2, 0, 0);
        ServerPlayer other = player(0, 40, 0);
        // The player's latency field is written by reflection to fix the pings at 100 and 51 ms.
        // Their average of 75.5 is shown as 75ms.
        Field latency = ServerPlayer.class.getDeclaredField("latency");
        latency.setAccessible(true);
        latency.setInt(op, 100);
        latency.setInt(other, 51);
        add(EntityType.ZOMBIE, 3, 3);
        level.setBlockEntity(new BlockEntity(new BlockPos(1, 64, 1)));
        // One loop first, so the status has a measured tick to report. Stress is then set after
        // the loop, so the loop cannot change the 47% shown.
        runLoop();
        LagShieldMod.stressLevel = 0.47;

        String status = run(op, "lagshield status").get(0);

        assertTrue(status.contains("§7TPS: §a20.00 §8| §7MSPT: §a"), status);
        assertTrue(status.contains("§7Ping: §b75ms §7(avg of 2 players)"), status);
        // The bar has ten cells. 47% fills four of them, since 4.7 cells round down.
        assertTrue(status.contains("§7Mode: §bAdaptive §8[§6████§8░░░░░░§8] 47%"), status);
        // The count of 3 is the two players and the zombie.
        assertTrue(status.contains("§7Entities: §f3 §7(of which §b"), status);
        assertTrue(status.contains("§7Block Entities: §e1 "), status);
        assertTrue(status.contains("§7Loaded Chunks: §f2\n"), status);
        assertTrue(status.contains("§7AI Culling: §aACTIVE"), status);
    }

    /**
     * Only the plain zombie is a removable mob. The item and the orb count as the two items. A
     * named mob, a tamed pet, a villager, a wandering trader and an iron golem all stay, along
     * with the player.
     */
    @Test
    void forceCleanRemovesItemsOrbsAndUnprotectedMobs() {
        ServerPlayer op = player(2, 0, 0);
        addItem(Items.DIRT, 1);
        level.addFreshEntity(new ExperienceOrb(level, 2, 64, 2, 5));
        add(EntityType.ZOMBIE, 3, 3);
        Mob named = add(EntityType.ZOMBIE, 4, 4);
        named.setCustomName(Component.literal("Bob"));
        TamableAnimal pet = add(EntityType.WOLF, 5, 5);
        pet.setTame(true, false);
        List<Entity> kept = List.of(op, named, pet, add(EntityType.VILLAGER, 6, 6),
                add(EntityType.WANDERING_TRADER, 7, 7), add(EntityType.IRON_GOLEM, 8, 8));

        assertEquals(List.of("§a[LagShield] Removed 1 mobs and 2 items."), run(op, "lagshield forceclean"));
        assertEquals(kept, entities());
    }

    @Test
    void blacklistOverridesVipsAndProtectionsWhichOtherwiseKeepMobs() {
        ServerPlayer op = player(2, 0, 0);
        // The blacklist removes the villager and the tamed wolf even though the villager is also a
        // VIP and the wolf is tamed. The trader stays under protectVillagers, and the item stays
        // because clearItemsOnForce is off.
        LagShieldConfig.SERVER.forceClearMobBlacklist.set(List.of("minecraft:villager", "minecraft:wolf"));
        LagShieldConfig.SERVER.vipList.set(List.of("minecraft:villager"));
        LagShieldConfig.SERVER.clearItemsOnForce.set(false);
        add(EntityType.VILLAGER, 1, 1);
        add(EntityType.WOLF, 2, 2).setTame(true, false);
        Entity trader = add(EntityType.WANDERING_TRADER, 3, 3);
        Entity item = addItem(Items.DIRT, 4);

        assertEquals(List.of("§a[LagShield] Removed 2 mobs and 0 items."), run(op, "lagshield forceclean"));
        assertEquals(List.of(op, trader, item), entities());

        LagShieldConfig.SERVER.protectVillagers.set(false);
        // With protectVillagers off, the trader is the one mob left to remove.
        assertEquals(List.of("§a[LagShield] Removed 1 mobs and 0 items."), run(op, "lagshield forceclean"));
    }

    @Test
    void modeAppliesOnTheNextLoop() {
        ServerPlayer op = player(2, 0, 0);
        runLoop();

        assertEquals(List.of("§a[LagShield] Mode set to: NORMAL"), run(op, "lagshield mode normal"));
        // The command confirms at once, but the current mode only changes on the next loop.
        assertEquals("ADAPTIVE", mod.getCurrentMode());
        runLoop();
        assertEquals("NORMAL", mod.getCurrentMode());
        assertFalse(LagShieldMod.allowRedstone);
    }

    @Test
    void unknownModeIsRefusedAndChangesNothing() {
        ServerPlayer op = player(2, 0, 0);

        assertEquals(List.of("Invalid mode. Use ADAPTIVE, OFF, AGGRESSIVE, NORMAL, or ECO."),
                run(op, "lagshield mode turbo"));
        runLoop();
        // A refused mode leaves the pending mode untouched, so a loop keeps ADAPTIVE.
        assertEquals("ADAPTIVE", mod.getCurrentMode());
    }

    @Test
    void playersBelowOperatorLevelCannotSeeTheCommand() {
        // At permission level 1 the command tree is hidden, so the dispatcher answers as if the
        // command did not exist.
        List<String> answer = run(player(1, 0, 0), "lagshield help");

        assertEquals(1, answer.size());
        assertTrue(answer.get(0).startsWith("Unknown or incomplete command"), answer.get(0));
    }

    @Test
    void helpGoesToTheSenderAlone() {
        ServerPlayer op = player(2, 0, 0);
        ServerPlayer otherOp = player(2, 1, 1);

        List<String> help = run(op, "lagshield help");

        // Help has 12 lines, and the second one describes status. Another op gets none of them.
        assertEquals(12, help.size());
        assertEquals("§e/lagshield status §7- Shows server performance & async stats.", help.get(1));
        assertTrue(otherOp.chat.isEmpty());
    }

    @Test
    void modulationBroadcastGoesToTheActionBarOfThePlayerWhoAskedForIt() throws Exception {
        LagShieldConfig.SERVER.playerThreshold.set(1);
        ServerPlayer watcher = player(2, 0, 0);
        ServerPlayer other = player(2, 1, 1);

        assertEquals(List.of("§aModulation broadcast enabled."),
                run(watcher, "lagshield debug ModulationBroadcast true"));
        // From the server's own command source, the debug command returns 0. Only the player's
        // subscription is checked below.
        assertEquals(0, server.getCommands().getDispatcher()
                .execute("lagshield debug ModulationBroadcast true", server.createCommandSourceStack()));
        // Three loops raise stress by 15 points, enough for a report whatever was reported before.
        for (int i = 0; i < 3; i++) runLoop();

        String bar = watcher.actionBar.get(watcher.actionBar.size() - 1);
        assertTrue(bar.contains("SYSTEM STABLE: ") && bar.contains("%") && bar.contains("Task: Relaxing Limits"), bar);
        // The broadcast goes to the subscribing player only, even though the other player is also
        // an op.
        assertTrue(other.actionBar.isEmpty());
    }

    @Test
    void logEntriesReachTheFileWhenTheServerStops() throws Exception {
        // The log is read only after server stopping has flushed it. Both the entry from mod load
        // and the stopping entry must be there.
        ServerLifecycleHooks.handleServerStopping(server);

        String log = Files.readString(Path.of("logs", "lagshield.log"));
        assertTrue(log.contains("[INFO]: LagShield v1.0 Logger initialized."), log);
        assertTrue(log.contains("[INFO]: Server stopping. Flushing logs..."), log);
    }

    private List<Entity> entities() {
        List<Entity> entities = new ArrayList<>();
        level.getAllEntities().forEach(entities::add);
        return entities;
    }
}
