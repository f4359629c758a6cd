package com.almefen.baidu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The voice screen: while it exists it takes the voice data from VoiceReceiver and VoiceService,
 * and it runs the voice commands that VoiceRecognizer builds.
 */
public class VoiceHandleActivity extends Activity implements VoiceHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoiceReceiver.setHandler(this);
        VoiceService.setHandler(this);
    }

    @Override
    protected void onDestroy() {
        VoiceReceiver.setHandler(null);
        VoiceService.setHandler(null);
        super.onDestroy();
    }

    @Override
    public boolean handleVoiceData(Context context, String data) {
        try {
            return VoiceRecognizer.recognize(context, new JSONObject(data).optString("input"), null, new VoiceReceiver());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void handleCommand(Context context, JSONObject command) {
        String cmd = command.optString(IntentKeys.KEY_VOICE_COMMAND);
        if (VoiceRecognizer.CMD_VOLUME_UP.equals(cmd) || VoiceRecognizer.CMD_VOLUME_DOWN.equals(cmd)) {
            LiveLauncher.adjustVolume(context, VoiceRecognizer.CMD_VOLUME_UP.equals(cmd));
        } else if (VoiceRecognizer.CMD_LIVE.equals(cmd)) {
            String vid = LiveLauncher.getLiveId(context, command.optString(VoiceRecognizer.KEY_KEYWORD));
            if (!TextUtils.isEmpty(vid)) {
                LiveLauncher.launchLive(context, vid);
            }
        }
    }
}
