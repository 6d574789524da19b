// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Any arrow; an arrow stuck in a block is in the ground. */
public class AbstractArrow extends Entity {

    private boolean inGround;

    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("inGround", inGround);
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        inGround = tag.getBoolean("inGround");
    }
}
