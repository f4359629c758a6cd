/*
 * Stand-in for the player library's default (system) player; see BasePlayer.
 */
package com.zxplayer.common.player;

import android.content.Context;

import com.zxplayer.base.player.BasePlayer;

public class DefaultPlayer extends BasePlayer {
    public DefaultPlayer(Context context) {
        super(context);
    }
}
