// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {

    private int value;
    /** How many orbs of this value stand stacked in this one. */
    private int count = 1;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Count", count);
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        count = tag.getInt("Count");
    }
}
