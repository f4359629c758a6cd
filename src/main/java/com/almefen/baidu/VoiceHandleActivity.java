/*
 * A screen that, from onCreate to onDestroy, registers itself as the VoiceHandler of both
 * VoiceReceiver and VoiceService, so the voice JSON comes to handleVoiceData. handleVoiceData
 * either starts a live channel by its number or passes the spoken input to VoiceRecognizer. The
 * static launchChannel and handleCommand need no instance: handleCommand runs the volume and live
 * commands that VoiceRecognizer writes into its command JSON.
 */
package com.almefen.baidu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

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
        // Registering on both entry points lets voice data that arrives by broadcast and voice
        // data that arrives over the bound service both reach this screen.
        VoiceReceiver.setHandler(this);
        VoiceService.setHandler(this);
    }

    @Override
    protected void onDestroy() {
        // The handlers are cleared before super.onDestroy, so a closing screen takes no more data
        // and is not kept alive by the static references.
        VoiceReceiver.setHandler(null);
        VoiceService.setHandler(null);
        super.onDestroy();
    }

    @Override
    public boolean handleVoiceData(Context context, String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A channel number wins over spoken text when the JSON carries both.
            if (json.has("channel_id")) {
                return launchChannel(context, json.optString("channel_id"));
            }
            // A missing "input" gives an empty string, and recognize then answers false without
            // calling the callback.
            return VoiceRecognizer.recognize(context, json.optString("input"), null, new VoiceReceiver());
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON, for example "abc", answers false.
            return false;
        }
    }

    /**
     * Starts the live channel with this number; toasts and answers false when there is none.
     */
    public static boolean launchChannel(Context context, String channelId) {
        try {
            // A non-numeric id such as "5a" throws NumberFormatException and answers false without
            // a toast. A number with no channel gets the toast instead.
            String vid = LiveLauncher.getLiveIdByNum(context, Integer.parseInt(channelId));
            if (TextUtils.isEmpty(vid)) {
                Toast.makeText(context, "无效频道号", Toast.LENGTH_SHORT).show();
                return false;
            }
            LiveLauncher.launchLive(context, vid);
            return true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void handleCommand(Context context, JSONObject command) {
        String cmd = command.optString(IntentKeys.KEY_VOICE_COMMAND);
        // Both volume commands share one call, and the boolean picks the direction.
        if (VoiceRecognizer.CMD_VOLUME_UP.equals(cmd) || VoiceRecognizer.CMD_VOLUME_DOWN.equals(cmd)) {
            LiveLauncher.adjustVolume(context, VoiceRecognizer.CMD_VOLUME_UP.equals(cmd));
        } else if (VoiceRecognizer.CMD_LIVE.equals(cmd)) {
            // The keyword is the whole sentence that VoiceRecognizer matched. A command with no
            // matching voice_command, such as one carrying only launch_package, does nothing here.
            String vid = LiveLauncher.getLiveId(context, command.optString(VoiceRecognizer.KEY_KEYWORD));
            if (!TextUtils.isEmpty(vid)) {
                LiveLauncher.launchLive(context, vid);
            }
        }
    }
}
