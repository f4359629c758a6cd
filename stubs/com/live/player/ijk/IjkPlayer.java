/*
 * Stand-in for the ijk player, whose native core cannot be had here; see BasePlayer.
 */
package com.live.player.ijk;

import android.content.Context;

import com.zxplayer.base.player.BasePlayer;

public class IjkPlayer extends BasePlayer {
    public IjkPlayer(Context context) {
        super(context);
    }
}
