// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {

    private final Map<T, ResourceLocation> keys = new HashMap<>();

    public <V extends T> V register(String path, V value) {
        keys.put(value, ResourceLocation.withDefaultNamespace(path));
        return value;
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }
}
