/*
 * Matches trimmed spoken text against four rules in a fixed order: volume-up words, volume-down
 * words, "打开" followed by the exact label of an installed launcher app, and then a live channel
 * found by LiveLauncher.getLiveId. The first rule that matches is written into a command JSON
 * built on a copy of the extras. That JSON string goes to the RecognitionCallback, whose answer
 * becomes the result. When nothing matches, the text is empty or JSON fails, the answer is false
 * and the callback is not called.
 */
package com.almefen.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns spoken text into a command JSON and hands it to the callback: volume words, "打开" with an
 * installed app's label, or a sentence naming a live channel.
 */
public class VoiceRecognizer {
    public static final String CMD_VOLUME_UP = "volume_up";
    public static final String CMD_VOLUME_DOWN = "volume_down";
    public static final String CMD_LIVE = "live";
    public static final String KEY_KEYWORD = "keyword";

    private static final String[] VOLUME_UP_WORDS = {"音量加", "大声", "调大音量", "增大音量"};
    private static final String[] VOLUME_DOWN_WORDS = {"音量减", "小声", "调小音量", "减小音量"};
    private static final String OPEN = "打开";

    public interface RecognitionCallback {
        boolean handleCommand(Context context, String cmd);
    }

    /**
     * @param extras fields the command carries besides the recognized ones; null means none
     * @return what the callback answered, or false when the text matches nothing
     */
    public static boolean recognize(Context context, String text, JSONObject extras, RecognitionCallback callback) {
        // Empty or null text answers false before any lookup.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        text = text.trim();
        try {
            // The extras are copied by reparsing their text, so the fields put below never change
            // the caller's object.
            JSONObject command = extras != null ? new JSONObject(extras.toString()) : new JSONObject();
            String pkg;
            // The volume words are checked first, so "打开大声" becomes volume_up and not an app
            // launch.
            if (containsAny(text, VOLUME_UP_WORDS)) {
                command.put(IntentKeys.KEY_VOICE_COMMAND, CMD_VOLUME_UP);
            } else if (containsAny(text, VOLUME_DOWN_WORDS)) {
                command.put(IntentKeys.KEY_VOICE_COMMAND, CMD_VOLUME_DOWN);
            } else if (text.startsWith(OPEN) && (pkg = findPackageByLabel(context, text.substring(OPEN.length()).trim())) != null) {
                command.put(IntentKeys.KEY_LAUNCH_PACKAGE, pkg);
            } else if (!TextUtils.isEmpty(LiveLauncher.getLiveId(context, text))) {
                // The live branch stores the full sentence, for example "我想看CCTV5+", and
                // handleCommand later looks the channel up again from it.
                command.put(IntentKeys.KEY_VOICE_COMMAND, CMD_LIVE).put(KEY_KEYWORD, text);
            } else {
                return false;
            }
            return callback.handleCommand(context, command.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Plain substring test, so "小声一点" matches "小声".
     */
    private static boolean containsAny(String text, String[] words) {
        for (String word : words) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "打开" alone leaves an empty label and gets null. Otherwise the trimmed label of each launcher
     * activity is compared with it, ignoring case, and the package of the first equal one is
     * returned.
     */
    private static String findPackageByLabel(Context context, String label) {
        if (TextUtils.isEmpty(label)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            if (label.equalsIgnoreCase(String.valueOf(info.loadLabel(pm)).trim())) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }
}
