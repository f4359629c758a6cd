/*
 * Stand-in for the player library's registry of the factory that builds its players.
 */
package com.zxplayer.base.player;

import android.content.Context;

public class PlayerRegistry {
    private static Factory factory;

    public interface Factory {
        BasePlayer createPlayer(Context context, String type);
    }

    public static void setFactory(Factory f) {
        factory = f;
    }

    public static Factory getFactory() {
        return factory;
    }
}
