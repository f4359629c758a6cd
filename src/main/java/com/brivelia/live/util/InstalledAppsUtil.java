/*
 * Small view and app helpers: loading a drawable of this app's resources, testing whether a view
 * sits under a given group, and reading the device's address through VoiceControlClient.
 */
package com.brivelia.live.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.almefen.baidu.VoiceControlClient;
import com.brivelia.dev.common.util.Utils;

public class InstalledAppsUtil {

    public static Drawable getDrawable(Context context, int resId) {
        return Utils.getLocalDrawable(context, resId);
    }

    /**
     * True when the view lies inside the group; false for null.
     */
    public static boolean isDescendant(ViewGroup group, View view) {
        if (group == null || view == null) {
            return false;
        }
        // Walks up the parents only, so a view is not its own descendant, and passing the group
        // itself answers false.
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == group) {
                return true;
            }
        }
        return false;
    }

    /**
     * The device's IPv4 address.
     */
    public static String getIpAddress() {
        return VoiceControlClient.getLocalIp();
    }
}
