package com.brivelia.player.ads;

import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

/**
 * One image ad of a banFragment entry: its time window in ms (end -1 = always), its size and
 * margins against the 1920x1080 design, and its image.
 */
public class AdInfo {
    private final long startTime;
    private final long endTime;
    private final int width;
    private final int height;
    private final int leftMargin;
    private final int topMargin;
    private final String imageUrl;
    private View view;

    public AdInfo(JSONObject json) {
        startTime = json.optLong("startTime");
        endTime = json.optLong("endTime", -1);
        width = json.optInt("width");
        height = json.optInt("height");
        leftMargin = json.optInt("leftMargin");
        topMargin = json.optInt("topMargin");
        imageUrl = json.optString("imageUrl");
    }

    /**
     * An ad needs an image and a window that ends after it starts, or never.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(imageUrl) && (endTime == -1 || endTime > startTime);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
