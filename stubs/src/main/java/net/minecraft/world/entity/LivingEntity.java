// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public class LivingEntity extends Entity {

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** This stand-in keeps no health; being hurt only tells the mods. */
    public boolean hurt(DamageSource source, float amount) {
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source));
        return true;
    }
}
