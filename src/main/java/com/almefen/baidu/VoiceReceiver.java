/*
 * Receives broadcasts that carry a JSON "data" extra. For two fixed close/search actions it
 * finishes the registered handler activity. Otherwise it passes the data to the registered handler
 * or, if none is set, launches a channel by "channel_id" or hands the "input" text to
 * VoiceRecognizer, with itself as the callback. The outcome is written back as result "1" or "0"
 * when the intent has extras.
 */
package com.almefen.baidu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivelia.dev.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceReceiver extends BroadcastReceiver implements VoiceRecognizer.RecognitionCallback {

    /**
     * Static, so it is shared by every receiver instance and by whoever calls setHandler.
     */
    private static VoiceHandler handler;

    /**
     * A voice-command key goes to VoiceHandleActivity, and a launch-package key starts that app's
     * launch intent. Both return true even if launching fails; any other or unparseable JSON
     * returns false.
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
     * The handler is later cast to Activity, so it must be an Activity.
     */
    public static void setHandler(VoiceHandler eventHandler){
        handler = null;
        handler = eventHandler;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean success = false;
        // These actions only close the current handler activity and return, so no result extras
        // are set.
        if ("com.cocheer.remoter.vst.vod.closeLive".equals(intent.getAction()) || "com.cocheer.remoter.vst.vod.search".equals(intent.getAction())) {
            if (handler != null) {
                ((Activity) handler).finish();
            }
            return;
        } else
        if (handler != null) {
            success = handler.handleVoiceData(context, intent.getStringExtra("data"));
        } else {

            try {
                JSONObject json = new JSONObject(intent.getStringExtra("data"));
                String value = json.optString("input");

                if (json.has("channel_id")) {
                    success = VoiceHandleActivity.launchChannel(context, json.optString("channel_id"));
                } else {
                    // Recognition reports back through handleCommand on this receiver.
                    success = VoiceRecognizer.recognize(context, value, null, this);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // success stays false when the JSON cannot be parsed.
        LogUtil.i("big", "success：" + success);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            bundle.putString("result", success ? "1" : "0");
            try {
                // Any exception from setting result extras is only printed.
                setResultExtras(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
