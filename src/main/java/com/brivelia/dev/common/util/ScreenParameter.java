/*
 * Scales pixel sizes laid out for a 1920x1080 design to the current display. Each size is
 * multiplied by the ratio of the real width or height to the design one and rounded to the nearest
 * pixel, and the View overloads only take the view's context. getRealLayoutParams applies this to
 * a layout params object in place. getTypeFace loads one shared font from the assets once and
 * caches the result, even a failed load.
 */
package com.brivelia.dev.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fits sizes given against the 1920x1080 design to the real screen.
 */
public class ScreenParameter {
    private static final int DESIGN_WIDTH = 1920;
    private static final int DESIGN_HEIGHT = 1080;
    /** The app-wide font, where the app ships one in its assets. */
    private static final String FONT_ASSET = "fonts/app.ttf";
    private static Typeface typeface;
    private static boolean typefaceLoaded;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getFitWidth(Context context, int width) {
        // The float cast keeps the fraction until rounding. For example, 300 on a 1280-wide screen
        // gives 300*1280/1920 = 200, and 301 gives 200.67, which rounds to 201.
        return Math.round((float) width * getScreenWidth(context) / DESIGN_WIDTH);
    }

    public static int getFitHeight(Context context, int height) {
        // Example: 540 on a 720-high screen gives 540*720/1080 = 360.
        return Math.round((float) height * getScreenHeight(context) / DESIGN_HEIGHT);
    }

    public static int getFitWidth(View view, int width) {
        return getFitWidth(view.getContext(), width);
    }

    public static int getFitHeight(View view, int height) {
        return getFitHeight(view.getContext(), height);
    }

    /**
     * Fits the positive sizes and the margins; MATCH_PARENT and WRAP_CONTENT stay as they are.
     */
    public static ViewGroup.LayoutParams getRealLayoutParams(View view, ViewGroup.LayoutParams params) {
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and 0 stays 0, so only real sizes
        // are scaled.
        if (params.width > 0) {
            params.width = getFitWidth(view, params.width);
        }
        if (params.height > 0) {
            params.height = getFitHeight(view, params.height);
        }
        // The params object is changed in place and returned, so fitting the same object twice
        // scales it twice. Left and right margins scale by width, top and bottom by height.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.setMargins(getFitWidth(view, margins.leftMargin), getFitHeight(view, margins.topMargin),
                    getFitWidth(view, margins.rightMargin), getFitHeight(view, margins.bottomMargin));
        }
        return params;
    }

    /**
     * The app-wide typeface, or null where the app ships none.
     */
    public static synchronized Typeface getTypeFace(Context context) {
        // The flag is set before loading, so a missing asset is tried only once and every later
        // call answers the cached null. The method is synchronized, so concurrent first calls load
        // the font once.
        if (!typefaceLoaded) {
            typefaceLoaded = true;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                typeface = null;
            }
        }
        return typeface;
    }
}
