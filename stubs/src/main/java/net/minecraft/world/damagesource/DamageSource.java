// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {

    private final Entity directEntity;

    /** directEntity is the entity that dealt the damage itself, or null for damage from the world. */
    public DamageSource(Entity directEntity) {
        this.directEntity = directEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }
}
