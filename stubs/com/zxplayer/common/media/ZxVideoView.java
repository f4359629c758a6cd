/*
 * Stand-in for the player library's video view. It shows no picture and has no controller: it
 * asks the registered factory for a player of its play type and starts it on the source.
 */
package com.zxplayer.common.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zxplayer.base.player.BasePlayer;
import com.zxplayer.base.player.PlayerRegistry;

public class ZxVideoView extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 3;

    private int currentState = STATE_IDLE;
    private int decodeType;
    private String playType = "";
    private BasePlayer player;

    public ZxVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMCurrentState() {
        return currentState;
    }

    /** Nothing is decoded: the picture would fill the view. */
    public int getVideoWidth() {
        return getWidth();
    }

    public int getVideoHeight() {
        return getHeight();
    }

    public int getDecodeType() {
        return decodeType;
    }

    public void setDecodeType(int type) {
        decodeType = type;
    }

    public void setPlayType(String type) {
        playType = type;
    }

    /** The stand-in has no controller. */
    public View getMControllerManager() {
        return null;
    }

    public void setVideoPath(VideoSource source) {
        player = PlayerRegistry.getFactory().createPlayer(getContext(), playType);
        player.start(source);
        currentState = STATE_PLAYING;
    }

    public BasePlayer getPlayer() {
        return player;
    }

    public long getPosition() {
        return player == null ? 0 : player.getPosition();
    }
}
