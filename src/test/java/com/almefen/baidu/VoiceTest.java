/*
 * Robolectric tests of the voice path from end to end. Data is sent to VoiceReceiver as an ordered
 * broadcast, or to VoiceService through its bound IVoiceSearch interface. The tests then check the
 * result extra ("1" on success, "0" on failure), the activities started, toasts, the stream
 * volume, and whether VoiceHandleActivity finishes. A live database with three channels is filled
 * before each test, and the tests cover channel numbers, volume words, channel names inside
 * sentences, app labels after "打开", and the hand-over between the receiver and the handler screen.
 */
package com.almefen.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;

import com.brivelia.live.IVoiceSearch;
import com.brivelia.live.db.MainLiveDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainLiveDBHelper helper = new MainLiveDBHelper(app);
        // "CCTV5+" contains "CCTV5", so a sentence naming it matches both names and shows which
        // one wins.
        helper.getWritableDatabase().execSQL("INSERT INTO live_channel (vid, num, name) VALUES ('v5', 5, 'CCTV5'), ('v55', 55, 'CCTV5+'), ('v1', 1, 'CCTV1')");
        helper.close();
    }

    /** Sends data to VoiceReceiver as the voice app does; answers the result extra. */
    private String broadcast(String action, String data) {
        // The explicit component delivers the broadcast to VoiceReceiver alone.
        Intent intent = new Intent(action).setComponent(new ComponentName(app, VoiceReceiver.class)).putExtra("data", data);
        // A one-element array lets the anonymous receiver hand the value back.
        final String[] result = new String[1];
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                // The final receiver of an ordered broadcast sees the result extras that
                // VoiceReceiver set.
                result[0] = getResultExtras(true).getString("result");
            }
        }, null, Activity.RESULT_OK, null, null);
        // Nothing is delivered until the main looper runs, so the result is read only after idle.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /**
     * Takes the next started activity from the queue. It must be the live action addressed to this
     * app's own package; null means none was started.
     */
    private String startedVid() {
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals("myvst.intent.action.Live", started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
        return started.getStringExtra("vid");
    }

    @Test
    public void channelNumberStartsLiveOrToastsUnknown() {
        assertEquals("1", broadcast("voice", "{\"channel_id\":\"5\"}"));
        assertEquals("v5", startedVid());

        // Channel 9 is not in the table, so the answer is "0", no activity starts and the toast
        // shows.
        assertEquals("0", broadcast("voice", "{\"channel_id\":\"9\"}"));
        assertNull(startedVid());
        assertEquals("无效频道号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spokenTextRunsVolumeChannelAndAppCommands() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 5, so one step up gives 6 and one step down gives 5 again.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = 5;
        broadcast("voice", "{\"input\":\"音量加\"}");
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // "小声一点" contains "小声", a volume-down word.
        broadcast("voice", "{\"input\":\"小声一点\"}");
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Both "CCTV5" and "CCTV5+" occur in the sentence; the longer name wins, so v55 starts.
        assertEquals("1", broadcast("voice", "{\"input\":\"我想看CCTV5+\"}"));
        assertEquals("v55", startedVid());

        // Installs a fake app labelled "影视" with a launcher activity, so it shows up in the
        // launcher query that findPackageByLabel runs.
        ComponentName main = new ComponentName("com.demo.player", "com.demo.player.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = main.getPackageName();
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = main.getPackageName();
        info.applicationInfo.nonLocalizedLabel = "影视";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // "打开影视" leaves the label "影视", which equals the fake app's label.
        broadcast("voice", "{\"input\":\"打开影视\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(main.getPackageName(), started.getComponent().getPackageName());
    }

    @Test
    public void recognizerAnswersFalseForNoMatch() {
        // The callback fails the test if recognize ever calls it.
        VoiceRecognizer.RecognitionCallback never = (context, cmd) -> {
            throw new AssertionError(cmd);
        };
        // The first text has no volume word and no channel name. The second starts with "打开" but
        // names no installed app and no channel. The empty text returns before any lookup.
        assertFalse(VoiceRecognizer.recognize(app, "今天天气怎么样", null, never));
        assertFalse(VoiceRecognizer.recognize(app, "打开不存在的应用", null, never));
        assertFalse(VoiceRecognizer.recognize(app, "", null, never));
    }

    @Test
    public void handlerActivityTakesVoiceDataUntilClosed() {
        // setup runs onCreate, so the screen is registered as the handler before the broadcasts.
        ActivityController<VoiceHandleActivity> controller = Robolectric.buildActivity(VoiceHandleActivity.class).setup();
        assertEquals("1", broadcast("voice", "{\"input\":\"我想看CCTV1\"}"));
        assertEquals("v1", startedVid());
        // the screen takes channel numbers too, and the live launch opens it
        assertEquals("1", broadcast("voice", "{\"channel_id\":\"55\"}"));
        // peek leaves the intent in the queue, so startedVid below can still take and check it.
        Intent live = shadowOf(app).peekNextStartedActivity();
        assertEquals("v55", startedVid());
        // The live intent resolves to VoiceHandleActivity itself.
        assertEquals(VoiceHandleActivity.class.getName(),
                app.getPackageManager().resolveActivity(live, 0).activityInfo.name);
        // With the screen registered, an unknown number still answers "0" and toasts.
        assertEquals("0", broadcast("voice", "{\"channel_id\":\"99\"}"));
        assertNull(startedVid());
        assertEquals("无效频道号", ShadowToast.getTextOfLatestToast());

        // The close action carries no data, and the test expects the screen to be finishing
        // afterwards.
        broadcast("com.cocheer.remoter.vst.vod.closeLive", null);
        assertTrue(controller.get().isFinishing());
        // destroy runs onDestroy, which clears the handlers again.
        controller.destroy();
        // the receiver itself handles the channel number again
        assertEquals("1", broadcast("voice", "{\"channel_id\":\"1\"}"));
        assertEquals("v1", startedVid());
    }

    @Test
    public void boundServiceDispatchesSearchJson() throws Exception {
        // create runs the service's onCreate before it is bound.
        VoiceService service = Robolectric.buildService(VoiceService.class).create().get();
        // The service and the caller share one process, so asInterface answers the service's own
        // binder object.
        IVoiceSearch search = IVoiceSearch.Stub.asInterface(service.onBind(new Intent(app, VoiceService.class)));

        // With no screen open, the service itself starts channel 5.
        search.putSearchJson("voice", "{\"channel_id\":\"5\"}");
        assertEquals("v5", startedVid());

        ActivityController<VoiceHandleActivity> controller = Robolectric.buildActivity(VoiceHandleActivity.class).setup();
        search.putSearchJson("voice", "{\"input\":\"CCTV1\"}");
        assertEquals("v1", startedVid());
        // The "search" action with an empty JSON finishes the open screen.
        search.putSearchJson("search", "{}");
        assertTrue(controller.get().isFinishing());
        controller.destroy();

        // the task list is empty, or names only this app's own task
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The app's process is in the foreground and no tasks are listed, so isTop answers true.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        assertTrue(search.isTop());
        // Now the top task is this app's screen but the process is only cached, and isTop answers
        // false.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, VoiceHandleActivity.class);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertFalse(search.isTop());
    }

    @Test
    public void openIntentActionStartsThisAppsActivity() {
        // The action is sent to this app's own package, as the two assertions check.
        LiveLauncher.openIntentAction(app, "myvst.intent.action.Record");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("myvst.intent.action.Record", started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
    }
}
