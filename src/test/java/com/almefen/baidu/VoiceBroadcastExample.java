package com.almefen.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brivelia.live.db.MainLiveDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: sends -Ddata (a voice JSON) to VoiceReceiver as an ordered broadcast, the way
 * the voice app does, and prints the result extra and each activity the app started. The live
 * database gets two sample channels, CCTV1 (1) and CCTV5 (5).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceBroadcastExample {
    @Test
    public void send() {
        Application app = RuntimeEnvironment.getApplication();
        MainLiveDBHelper helper = new MainLiveDBHelper(app);
        helper.getWritableDatabase().execSQL("INSERT INTO live_channel (vid, num, name) VALUES ('cctv1', 1, 'CCTV1'), ('cctv5', 5, 'CCTV5')");
        helper.close();

        Intent intent = new Intent().setComponent(new ComponentName(app, VoiceReceiver.class))
                .putExtra("data", System.getProperty("data", "{\"channel_id\":\"1\"}"));
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                System.out.println("result = " + getResultExtras(true).getString("result"));
            }
        }, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started " + started + " extras " + started.getExtras());
        }
    }
}
