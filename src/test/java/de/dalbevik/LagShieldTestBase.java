package de.dalbevik;

import de.dalbevik.config.LagShieldConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Loads the mod once per run, as the loader does, and gives each test a new server with one level.
 * The mod's static state and its config are put back before each test.
 */
abstract class LagShieldTestBase {

    static final ModContainer CONTAINER = new ModContainer("lagshield");
    static LagShieldMod mod;

    MinecraftServer server;
    ServerLevel level;

    @BeforeAll
    static void loadMod() {
        if (mod == null) {
            new File("logs/lagshield.log").delete();
            mod = new LagShieldMod(CONTAINER, BusBuilder.builder().build());
        }
    }

    @BeforeEach
    @SuppressWarnings("unchecked")
    void startServer() throws IllegalAccessException {
        for (Field field : LagShieldConfig.ServerConfig.class.getFields()) {
            ModConfigSpec.ConfigValue<Object> value = (ModConfigSpec.ConfigValue<Object>) field.get(LagShieldConfig.SERVER);
            value.set(value.getDefault());
        }
        // Its countdown runs across tests and would message the players of other tests.
        LagShieldConfig.SERVER.worldCleanerEnabled.set(false);
        LagShieldMod.stressLevel = 0.0;
        LagShieldMod.isThrottled = false;
        LagShieldMod.allowRedstone = LagShieldMod.allowPhysics = true;
        LagShieldMod.allowMobSpawning = LagShieldMod.allowExplosions = true;
        mod.setManualMode(null);
        server = new MinecraftServer();
        level = server.overworld();
    }

    /** An async pass applies its results through this server's task queue, so it must finish here. */
    @AfterEach
    void finishAsyncPass() {
        server.managedBlock(() -> !mod.getAsyncSystem().isWorking());
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    /** The mod's main loop runs on every 20th tick, so this runs it exactly once. */
    void runLoop() {
        tick(20);
    }

    void tickUntil(BooleanSupplier condition) {
        for (int i = 0; i < 10_000 && !condition.getAsBoolean(); i++) {
            server.tickServer();
        }
    }

    /** Starts an async pass and lets it apply its results. */
    void runAsyncPass() {
        tick(10);
        finishAsyncPass();
    }

    <T extends Entity> T create(EntityType<T> type, double x, double z) {
        T entity = type.create(level);
        entity.setPos(x, 64, z);
        return entity;
    }

    <T extends Entity> T add(EntityType<T> type, double x, double z) {
        T entity = create(type, x, z);
        level.addFreshEntity(entity);
        return entity;
    }

    ItemEntity addItem(Item item, double x) {
        ItemEntity entity = new ItemEntity(level, x, 64, 0, new ItemStack(item));
        level.addFreshEntity(entity);
        return entity;
    }

    ServerPlayer player(int permissionLevel, double x, double z) {
        ServerPlayer player = new ServerPlayer(level, permissionLevel);
        player.setPos(x, 64, z);
        level.addFreshEntity(player);
        return player;
    }

    boolean inLevel(Entity entity) {
        return level.getEntity(entity.getUUID()) == entity;
    }

    /** Runs a command typed by the player and returns what came back to the player's chat. */
    List<String> run(ServerPlayer player, String command) {
        int before = player.chat.size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return List.copyOf(player.chat.subList(before, player.chat.size()));
    }
}
