// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public class EntityType<T extends Entity> {

    /**
     * Zombies and iron golems are plain Mob here, not the game's own Zombie and IronGolem classes,
     * so an instanceof check on those classes can never match them.
     */
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new);
    public static final EntityType<Mob> IRON_GOLEM = register("iron_golem", Mob::new);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new);
    public static final EntityType<WanderingTrader> WANDERING_TRADER = register("wandering_trader", WanderingTrader::new);
    public static final EntityType<TamableAnimal> WOLF = register("wolf", TamableAnimal::new);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new);
    public static final EntityType<PrimedTnt> TNT = register("tnt", PrimedTnt::new);
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block", FallingBlockEntity::new);
    public static final EntityType<AbstractArrow> ARROW = register("arrow", AbstractArrow::new);
    public static final EntityType<VehicleEntity> MINECART = register("minecart", VehicleEntity::new);
    /**
     * The factory is null here, so create on this type throws a NullPointerException, while the
     * game's player type has a factory that returns null.
     */
    public static final EntityType<ServerPlayer> PLAYER = register("player", null);

    private final EntityFactory<T> factory;

    private EntityType(EntityFactory<T> factory) {
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory) {
        return BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType<>(factory));
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    /**
     * Spawns an entity of this type at the centre of a block the way the game's spawners do: a mob
     * is finalized first, and a spawn cancelled there never joins the level.
     */
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        T entity = create(level);
        entity.setPos(pos.x() + 0.5, pos.y(), pos.z() + 0.5);
        if (entity instanceof Mob mob
                && NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, spawnType)).isSpawnCancelled()) {
            return null;
        }
        return level.addFreshEntity(entity) ? entity : null;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
