/*
 * Overlays image ads on a VideoView during time windows read from a JSON response. loadAds parses
 * the "banFragment" array into valid AdInfo entries and hands them to a listener; setAds stores a
 * list, and start then begins a poll every 500 ms on the handler. Each poll compares the player
 * position with each ad's window and posts show, hide or stop messages. The handler adds or
 * removes ImageViews that Glide fills and createLayoutParams positions. A layout listener
 * repositions shown ads when the video size changes, and a detach listener ends the poll.
 */
package com.brivelia.player.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.live.db.SourceRecord;
import com.brivelia.player.Media.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager {

    private VideoView videoView;
    private ArrayList<AdInfo> ads;
    private Context context;
    private Timer timer;
    /**
     * Screen and video sizes give the scale ratios in createLayoutParams; the video size is taken
     * at construction and refreshed by layoutListener.
     */
    private int screenWidth, screenHeight, videoWidth, videoHeight;
    /**
     * Set true by start and false by the stop message; while false, each poll only reschedules
     * itself.
     */
    private boolean playing = false;

    public AdsManager(VideoView view) {
        videoView = view;
        context = videoView.getContext();
        videoWidth = videoView.getVideoWidth();
        videoHeight = videoView.getVideoHeight();
        screenWidth = ScreenParameter.getScreenWidth(context);
        screenHeight = ScreenParameter.getScreenHeight(context);
        // Deletes the files directly inside the "ads" cache folder each time a manager is built.
        clearCacheDir(context, "ads");
    }

    public void setAds(ArrayList<AdInfo> adList) {
        // Views of the old list are detached first, because after the swap removeAds only sees the
        // new list.
        removeAds();
        this.ads = adList;
    }

    private TimerTask pollTask = new TimerTask() {

        @Override
        public void run() {
            // Removing pending copies before posting keeps one poll queued, and it is re-posted
            // even while paused so a later start resumes it.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 500);
            if (!playing) {
                return;
            }

            long curr = videoView.getPosition();
            // Stop is queued 200 ms ahead and cancelled by any ad that is showing or not yet
            // started. At position 5000 with one ad spanning 1000 to 3000, only hide is sent, so
            // stop fires, clears playing and removes all views.
            handler.sendEmptyMessageDelayed(msgStop, 200);
            for (AdInfo ad : ads) {
                // An end time of -1 keeps the ad shown at any position.
                if ((curr >= ad.getStartTime() && curr < ad.getEndTime()) || ad.getEndTime() == -1) {// 在广告时间内
                    handler.removeMessages(msgStop);
                    Message msg = handler.obtainMessage(msgShow);
                    msg.obj = ad;
                    handler.sendMessage(msg);
                } else if (curr > ad.getEndTime() && ad.getEndTime() > -1) {
                    Message msg = handler.obtainMessage(msgHide);
                    msg.obj = ad;
                    handler.sendMessage(msg);
                } else if (curr < ad.getStartTime()) {
                    handler.removeMessages(msgStop);
                }
            }
        }
    };

    /**
     * Message codes for the handler: show an ad, hide an ad, and stop polling with every ad
     * removed.
     */
    private final int msgShow = 1;
    private final int msgHide = 2;
    private final int msgStop = 3;

    public void start() {

        // A null or empty list does nothing. Later calls only set playing, because the poll and
        // the listeners are added once while timer is null.
        if (ads != null && ads.size() >= 1) {
            if (timer == null) {
                timer = new Timer();
                handler.postDelayed(pollTask, 500);
                videoView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                videoView.addOnAttachStateChangeListener(releaseListener);
            }
            playing = true;
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Relayout runs only when the fitted video size has changed since the last check.
            if (videoWidth == videoView.getVideoWidth() && videoHeight == videoView.getVideoHeight()) {
                return;
            }
            videoWidth = videoView.getVideoWidth();
            videoHeight = videoView.getVideoHeight();
            updateLayout();
        }

    };

    /**
     * When the player screen closes, the poll, the listeners and the timer are released; a later
     * start adds them again.
     */
    private View.OnAttachStateChangeListener releaseListener = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            handler.removeCallbacks(pollTask);
            videoView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            videoView.removeOnAttachStateChangeListener(this);
            timer.cancel();
            timer = null;
        }
    };

    public void removeAds() {
        // A null or empty list is a no-op; only attached views are removed, and each AdInfo keeps
        // its view for reuse.
        if (ads == null || ads.size() < 1) {
            return;
        }
        for (AdInfo ad : ads) {
            if (ad.getView() != null && ad.getView().getParent() != null) {
                videoView.removeView(ad.getView());
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the AdsManager, so the
     * poll and all view changes run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgShow:
                    showAd((AdInfo) msg.obj);
                    break;
                case msgHide:
                    hideAd((AdInfo) msg.obj);
                    break;
                case msgStop:
                    playing = false;
                    removeAds();
                    break;
                default:

                    break;
            }
        }
    };

    public void showAd(AdInfo ad) {
        // The view is made once per AdInfo with its raw size; createLayoutParams later rewrites
        // that same params object.
        if (ad.getView() == null) {
            ImageView adView = new ImageView(context);
            adView.setScaleType(ImageView.ScaleType.FIT_XY);
            LogUtil.i("AdsManager","info.getWidth() = "+ad.getWidth()+",info.getHeight() = "+ad.getHeight());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ad.getWidth(), ad.getHeight());
            adView.setLayoutParams(params);
            ad.setView(adView);
        }
        // A view that is already attached returns here, so repeated show messages from each poll
        // neither add it twice nor reload the image.
        if (ad.getView().getParent() != null) {
            return;
        }

        FrameLayout.LayoutParams params = createLayoutParams(ad);

        videoView.addView(ad.getView(), params);
        Glide.with(context).load(ad.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into((ImageView)ad.getView());
    }

    public FrameLayout.LayoutParams createLayoutParams(AdInfo ad) {
        // Mutates and returns the view's own params object. Only positive sizes are fitted, so
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) stay as they are, and since each call starts
        // again from the ad's raw sizes, repeated calls do not compound.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.getView().getLayoutParams();
        // For a 960x540 video on a 1920x1080 screen both ratios are 0.5, so a left margin that
        // fits to 200 px becomes 100 in touch mode and 100 + (1920 - 960) / 2 = 580 otherwise.
        float ratioWidth = (float) videoWidth / screenWidth;
        float ratioHeight = (float) videoHeight / screenHeight;
        if(params.width>0){
            params.width = ScreenParameter.getFitWidth(context,ad.getWidth());
        }
        if(params.height>0){
            params.height = ScreenParameter.getFitHeight(context,ad.getHeight());
        }
        int left = 0, top = 0;
        // Outside touch mode the margins also gain half the gap between screen and video, which
        // centres the ad area on the video.
        if (videoView != null && videoView.isInTouchMode()) {
            if (ad.getLeftMargin() > 0) {
                left = (int) (ScreenParameter.getFitWidth(context,ad.getLeftMargin()) * ratioWidth);
            }

            if (ad.getTopMargin() > 0) {
                top = (int) (ScreenParameter.getFitHeight(context,ad.getTopMargin()) * ratioHeight);
            }
        } else {
            if (ad.getLeftMargin() > 0) {
                left = (int) (ScreenParameter.getFitWidth(context,ad.getLeftMargin()) * ratioWidth)+(screenWidth - videoWidth) / 2;
            }
            if (ad.getTopMargin() > 0) {

                top = (int) (ScreenParameter.getFitHeight(context,ad.getTopMargin()) * ratioHeight) + (screenHeight - videoHeight) / 2;
            }
        }
        // Ads are placed only by left and top margins; right and bottom stay zero.
        params.setMargins(left, top, 0, 0);
        LogUtil.i("AdsManager", "1 left = " + left + " top = " + top+" width = "+params.width+" height = "+params.height+" " +
                "ratioX = "+ratioWidth+" ratioY = "+ratioHeight+" lefmargin = "+ad.getLeftMargin()+" topmargin = "+ad.getTopMargin());
        return params;
    }

    public void hideAd(AdInfo ad) {
        if (ad.getView() != null && ad.getView().getParent() != null) {
            videoView.removeView(ad.getView());
        }
    }

    public void updateLayout() {
        // Only attached views are repositioned; a null or empty list is a no-op.
        if (ads == null || ads.size() < 1) {
            return;
        }
        for (AdInfo ad : ads) {
            if (ad.getView() != null && ad.getView().getParent() != null) {
                FrameLayout.LayoutParams params = createLayoutParams(ad);
                ad.getView().setLayoutParams(params);
            }
        }

        LogUtil.i("AdsManager","big--video-->("+videoView.getVideoWidth()+","+videoView.getVideoHeight()+")");
        LogUtil.i("AdsManager","big--screen-->("+ScreenParameter.getScreenWidth(context)+","+ScreenParameter.getScreenHeight(context)+")");
    }

    public static void clearCacheDir(Context context, String path) {
        String cacheDir = context.getCacheDir() + "/" + path + "/";
        File file = new File(cacheDir);
        if (file.exists()&&file.listFiles()!=null) {
            File[] files = file.listFiles();
            for (File f : files) {
                f.delete();
            }
        }
    }

    public void loadAds(String response, SourceRecord source, AdsLoadListener listener) {
        // A stop is queued first, even for an empty response, so current ads are removed and
        // polling pauses before any new list arrives.
        handler.sendEmptyMessage(msgStop);
        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-array "banFragment" throws a JSONException; it is caught below and
            // the listener is never called.
            JSONArray array = json.getJSONArray("banFragment");
            if (array.length() >= 0) {

                ArrayList<AdInfo> adList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    AdInfo ad = new AdInfo(array.getJSONObject(i));
                    // Entries failing isValid are dropped, so the listener may receive an empty
                    // list.
                    if (ad.isValid()) {
                        adList.add(ad);
                    }
                }
                if (listener != null) {
                    listener.onAdsLoaded(source, adList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the SourceRecord given to loadAds, unchanged, together with the list of valid ads.
     */
    public interface AdsLoadListener {
        public void onAdsLoaded(SourceRecord source, ArrayList<AdInfo> ads);
    }
}
