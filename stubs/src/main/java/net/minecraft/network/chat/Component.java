// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.network.chat;

public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** The text of this component and all that is appended to it. */
    String getString();
}
