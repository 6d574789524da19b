// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Items {
    public static final Item DIAMOND = BuiltInRegistries.ITEM.register("diamond", new Item());
    public static final Item DIRT = BuiltInRegistries.ITEM.register("dirt", new Item());
}
