// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {

    private final Map<String, Object> tags = new HashMap<>();

    public void putLong(String key, long value) {
        tags.put(key, value);
    }

    /** A missing key reads as 0. */
    public long getLong(String key) {
        return tags.get(key) instanceof Long value ? value : 0L;
    }

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    /** A missing key reads as 0. */
    public int getInt(String key) {
        return tags.get(key) instanceof Integer value ? value : 0;
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, value);
    }

    /** A missing key reads as false. */
    public boolean getBoolean(String key) {
        return tags.get(key) instanceof Boolean value && value;
    }
}
