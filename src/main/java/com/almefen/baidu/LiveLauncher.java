/*
 * Starts activities inside the calling app's own package and changes the music stream volume. It
 * also looks up live ids through a database helper class that is found by name at run time. Each
 * launch method pins its intent to the caller's package, so it can only resolve to that app's own
 * activities.
 */
package com.almefen.baidu;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.lang.reflect.Method;

public class LiveLauncher {

    /**
     * Any failure, such as no activity in this package handling the action, is swallowed, so the
     * caller gets no signal that nothing started.
     */
    public static void launchLive(Context context, String vid) {
        try {
            Intent	intent = new Intent("myvst.intent.action.Live")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("isCustom", 0).putExtra("vid", vid);
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when startActivity throws, for example when no activity in this package
     * matches the action, and true otherwise.
     */
    public static boolean openIntentAction(Context context, String action) {
        try {
            Intent	intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Looks up the helper class and its static getLiveId(Context, String) by name on every call.
     * If the class or method is absent, or the call throws, the trace is printed and null is
     * returned.
     */
    public static String getLiveId(Context context, String key) {
        String vid = null;
        try {
            Class cl = Class.forName("com.brivelia.live.db.MainLiveDBHelper");
            Method method = cl.getMethod("getLiveId", Context.class, String.class);
            vid = (String) method.invoke(null, context, key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return vid;
    }

    /**
     * Uses the same reflective lookup as getLiveId, keyed by an int instead, and returns null on
     * any failure.
     */
    public static String getLiveIdByNum(Context context, int num) {
        String vid = null;
        try {
            Class cl = Class.forName("com.brivelia.live.db.MainLiveDBHelper");
            Method method = cl.getMethod("getLiveIdByNum", Context.class, int.class);
            vid = (String) method.invoke(null, context, num);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return vid;
    }

    /**
     *
     * @param context application's context
     * @param isVolumeUp is true if volume up
     */
    public static void adjustVolume(Context context, boolean isVolumeUp) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Each call moves the music stream one step up or down, and FLAG_SHOW_UI makes the system
        // show its volume panel.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, isVolumeUp ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }
}
