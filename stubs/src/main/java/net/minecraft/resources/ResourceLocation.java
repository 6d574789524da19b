// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
