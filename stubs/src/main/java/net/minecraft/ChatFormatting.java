// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY('8'), GRAY('7'), GOLD('6'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), BOLD('l');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    /** The legacy formatting code, as written into chat text. */
    @Override
    public String toString() {
        return "§" + code;
    }
}
