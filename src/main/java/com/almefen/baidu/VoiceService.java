/*
 * Exposes an IVoiceSearch binder to bound clients. putSearchJson routes JSON the same way the
 * broadcast receiver does: it finishes the handler activity for "search", passes data to the
 * registered handler, or launches a channel or starts recognition when none is set. isTop tells
 * callers whether this process currently has the foreground UI. The service does no work when it
 * is started, only when it is bound.
 */
package com.almefen.baidu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.live.IVoiceSearch;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceService extends Service implements VoiceRecognizer.RecognitionCallback {

    /**
     * Static and shared with whoever calls setHandler; it must be an Activity because of the cast
     * in putSearchJson.
     */
    private static VoiceHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("RickDemo", "on bind ~~~");
        // Every bind receives the same binder instance.
        return binder;
    }

    private final IVoiceSearch.Stub binder = new IVoiceSearch.Stub() {

        // When called from another process this runs on a binder thread, not on the main thread.
        @Override
        public void putSearchJson(String type, String data) {
            Log.d("RickDemo", "putSearchJson =" + type + "--data-->" + data);
            // "search" only finishes the handler activity; every other type is routed as data.
            if ("search".equals(type)) {
                if (handler != null) {
                    ((Activity) handler).finish();
                }
                return;
            } else if (handler != null) {
                // The handler's success result is discarded, because this method returns nothing.
                handler.handleVoiceData(VoiceService.this, data);
            } else {

                try {
                    JSONObject json = new JSONObject(data);
                    String value = json.optString("input");

                    if (json.has("channel_id")) {
                        VoiceHandleActivity.launchChannel(VoiceService.this, json.optString("channel_id"));
                    } else {
                        // The recognition result reaches this service's handleCommand.
                        VoiceRecognizer.recognize(VoiceService.this, value, null, VoiceService.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean isTop() {
            Log.d("RickDemo", "isTop =");
            // Top when this process shows the foreground UI; the running task list would name only
            // this app's own tasks, or none.
            RunningAppProcessInfo process = new RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(process);
            // A process that is only visible, for example behind another app's dialog, reports a
            // lower importance and so returns false.
            boolean isTop = process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            LogUtil.i("RickDemo", "importance-->" + process.importance + "--isTop-->" + isTop);
            return isTop;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not recreate the service after killing it unless a
        // new start request arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * Same routing as the receiver: voice commands and package launches return true, even when the
     * launch fails, and anything else returns false.
     */
    @Override
    public boolean handleCommand(Context context, String cmd) {
        try {
            JSONObject command = new JSONObject(cmd);
            if (command.has(IntentKeys.KEY_VOICE_COMMAND)) {
                VoiceHandleActivity.handleCommand(context, command);
                return true;
            } else if (command.has(IntentKeys.KEY_LAUNCH_PACKAGE)) {
                try {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(command.getString(IntentKeys.KEY_LAUNCH_PACKAGE));
                    context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces the shared handler; passing null routes data to the JSON fallback again.
     */
    public static void setHandler(VoiceHandler eventHandler){
        handler = null;
        handler = eventHandler;
    }
}
