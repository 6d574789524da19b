// Stand-in of the host's command library (brigadier): only what LagShield and its host call; not the real code.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {

    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }
}
