/*
 * Stand-in for the player library's base player, which cannot be had here. It decodes nothing:
 * it only keeps the source it plays and counts the time played by the clock.
 */
package com.zxplayer.base.player;

import android.content.Context;
import android.os.SystemClock;

import com.zxplayer.common.media.VideoSource;

public abstract class BasePlayer {
    protected final Context context;
    private VideoSource source;
    private long startedAt;

    public BasePlayer(Context context) {
        this.context = context;
    }

    public void start(VideoSource source) {
        this.source = source;
        startedAt = SystemClock.uptimeMillis();
    }

    /** The time played so far, in ms. */
    public long getPosition() {
        return source == null ? 0 : SystemClock.uptimeMillis() - startedAt;
    }
}
