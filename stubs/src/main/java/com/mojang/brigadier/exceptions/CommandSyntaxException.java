// Stand-in of the host's command library (brigadier): only what LagShield and its host call; not the real code.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
