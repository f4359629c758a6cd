package com.brivelia.dev.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Utils {
    /**
     * A drawable of this app's own resources.
     */
    public static Drawable getLocalDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }
}
