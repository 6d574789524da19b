// Stand-in of the host's command library (brigadier): only what LagShield and its host call; not the real code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {

    private StringArgumentType() {
    }

    /** One token of letters, digits and _ - . + alone. */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        if (!token.matches("[0-9A-Za-z_.+-]+")) {
            throw new CommandSyntaxException("Invalid word: '" + token + "'");
        }
        return token;
    }
}
