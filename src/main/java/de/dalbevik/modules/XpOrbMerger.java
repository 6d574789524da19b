package de.dalbevik.modules;

import de.dalbevik.config.LagShieldConfig;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class XpOrbMerger {

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        if (!LagShieldConfig.SERVER.xpMergerEnabled.get())
            return;
        if (event.getEntity().level().isClientSide())
            return;
        if (!(event.getEntity() instanceof ExperienceOrb orb))
            return;
        // Runs only on ticks that are a multiple of the interval, which must be non-zero or the
        // modulo throws.
        if (orb.tickCount % LagShieldConfig.SERVER.xpCheckInterval.get() != 0)
            return;

        // Ignore XP that just spawned (age < 5 ticks)
        if (orb.tickCount < 5)
            return;

        double radius = LagShieldConfig.SERVER.xpMergeRadius.get();
        AABB searchBox = orb.getBoundingBox().inflate(radius);
        List<ExperienceOrb> nearbyOrbs = orb.level().getEntitiesOfClass(ExperienceOrb.class, searchBox);

        for (ExperienceOrb other : nearbyOrbs) {
            // The search box always contains this orb itself.
            if (other.getId() == orb.getId() || !other.isAlive())
                continue;

            // Prevent merging if we are the younger one
            if (other.tickCount > orb.tickCount)
                return;

            // An orb may hold several stacked orbs of its value; the save data tells how many.
            CompoundTag orbData = new CompoundTag();
            orb.addAdditionalSaveData(orbData);
            CompoundTag otherData = new CompoundTag();
            other.addAdditionalSaveData(otherData);
            int combinedValue = orb.getValue() * orbData.getInt("Count") + other.getValue() * otherData.getInt("Count");
            // The new orb starts at tickCount 0, so it is not merged again until it is at least 5
            // ticks old.
            ExperienceOrb newOrb = new ExperienceOrb(orb.level(), orb.getX(), orb.getY(), orb.getZ(), combinedValue);

            // Replace both orbs with a single combined one
            orb.level().addFreshEntity(newOrb);
            orb.discard();
            other.discard();
            // Merges at most one pair per check, since this orb has been discarded.
            return;
        }
    }
}
