/*
 * A video view that runs the sizes, padding, minimum sizes and first layout parameters it is given
 * through ScreenParameter before passing them on. It hands the player registry a PlayerFactory and
 * turns decode type 101 into the "ijk" play type. Touch events go first to the controller manager
 * when it is enabled. Changes to scale or translation invalidate the nearest RecyclerView
 * ancestor, but only on API 17 and below.
 */
package com.brivelia.player.Media;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brivelia.autofitviews.RecyclerView;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.zxplayer.base.player.PlayerRegistry;
import com.zxplayer.common.media.VideoSource;
import com.zxplayer.common.media.ZxVideoView;

import org.jetbrains.annotations.NotNull;

public class VideoView extends ZxVideoView {
    private static String TAG = "VideoView";
    /**
     * Only the first setLayoutParams and the first setPadding call are fitted by ScreenParameter;
     * each counter then stays above zero, so later values pass through unchanged.
     */
    private int layoutCount = 0, paddingCount = 0;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // Each construction gives the registry a new PlayerFactory, the factory that maps the
        // "ijk" play type set in setDecodeType to IjkPlayer.
        PlayerRegistry.setFactory(new PlayerFactory());
        // TAG is static, so each new instance overwrites it and every instance then logs with the
        // tag of the last one built.
        TAG = String.format("VideoView@%s", Integer.toHexString(hashCode()));
    }

    public int getCurrentState() {
        return getMCurrentState();
    }


    @Override
    public int getVideoWidth() {
        return ScreenParameter.getFitHeight(this, super.getVideoWidth());
    }

    @Override
    public int getVideoHeight() {
        return ScreenParameter.getFitHeight(this, super.getVideoHeight());
    }

    @Override
    public void setDecodeType(int type) {
        // An unchanged type returns early, so the play type is not reset and nothing is logged.
        if (getDecodeType() == type) {
            return;
        }
        super.setDecodeType(type);

        // Type 101 selects the ijk player; any other type sets an empty play type, which
        // PlayerFactory turns into a DefaultPlayer.
        if (101 == type) {
            setPlayType(PlayerFactory.ijkType);
        } else {
            setPlayType("");
        }
        LogUtil.i("切换解码----");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event counts as handled only when the controller manager exists, is enabled and
        // consumes it itself; otherwise normal view dispatch runs.
        if (getMControllerManager() != null && getMControllerManager().isEnabled() && getMControllerManager().dispatchTouchEvent(ev)) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // For example, the first call with left 10 sends getFitWidth(this, 10) to the view, while
        // a second call with left 10 sends 10 unchanged.
        if (paddingCount == 0) {
            super.setPadding(ScreenParameter.getFitWidth(this, left), ScreenParameter.getFitHeight(this, top), ScreenParameter.getFitWidth(this, right), ScreenParameter.getFitHeight(this, bottom));
            paddingCount++;
        } else {
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        Log.i(TAG, "layout count " + layoutCount);
        // The first params object is swapped for the fitted one from ScreenParameter; later params
        // are applied as given.
        if (layoutCount == 0) {
            super.setLayoutParams(ScreenParameter.getRealLayoutParams(this, params));
            layoutCount++;
        } else {
            super.setLayoutParams(params);
        }
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(ScreenParameter.getFitHeight(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(ScreenParameter.getFitWidth(this, minWidth));
    }

    @Override
    public void setVideoPath(@NotNull VideoSource videoPath) {
        super.setVideoPath(videoPath);
    }

    @Override
    public void setScaleX(float scaleX) {
        // The comparison must happen before the super call, since afterwards getScaleX already
        // returns the new value and the change would be lost.
        boolean changed = scaleX != getScaleX();
        super.setScaleX(scaleX);
        if (changed) {
            invalidateParent();
        }
    }

    @Override
    public void setScaleY(float scaleY) {
        boolean changed = scaleY != getScaleY();
        super.setScaleY(scaleY);
        if (changed) {
            invalidateParent();
        }
    }

    @Override
    public void setTranslationX(float translationX) {
        boolean changed = translationX != getTranslationX();
        super.setTranslationX(translationX);
        if (changed) {
            invalidateParent();
        }
    }

    @Override
    public void setTranslationY(float translationY) {
        boolean changed = translationY != getTranslationY();
        super.setTranslationY(translationY);
        if (changed) {
            invalidateParent();
        }
    }

    /**
     * On API 17 and below, invalidates the nearest RecyclerView ancestor.
     */
    private void invalidateParent() {
        // JELLY_BEAN_MR1 is API 17, so on any newer device this returns without touching the
        // parents.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        View parent = this;
        // Walks up only while the parent is a View and invalidates just the first RecyclerView
        // found; with no such ancestor nothing is invalidated.
        while (parent.getParent() != null && (parent.getParent() instanceof View)) {
            parent = (View) parent.getParent();
            if (parent instanceof RecyclerView) {
                parent.invalidate();
                break;
            }
        }
    }


}
