/*
 * Tests a VideoView that scales design pixels to the screen and picks a player by decode type.
 * Also tests an AdsManager that parses an ad response and lays image ads over the video while
 * playback runs. The player's position is uptime since it started, so idling the main looper's
 * clock is what moves playback through the ads' start and end times. playing() sets the video as
 * content, feeds the manager a response through load() and starts it. The tests then idle in fixed
 * steps and count the video's children.
 */
package com.brivelia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivelia.live.db.SourceRecord;
import com.brivelia.player.Media.VideoView;
import com.brivelia.player.ads.AdInfo;
import com.brivelia.player.ads.AdsManager;
import com.live.player.ijk.IjkPlayer;
import com.zxplayer.common.media.VideoSource;
import com.zxplayer.common.player.DefaultPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** On a 960x540 screen, half the 1920x1080 design. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoAdsTest {
    private Activity activity;
    private VideoView video;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        video = new VideoView(activity);
    }

    @Test
    public void videoViewFitsAndPlaysThroughTheChosenPlayer() {
        // Values given in 1920x1080 design pixels come back halved on this 960x540 screen: 192
        // becomes 96 and 108 becomes 54.
        video.setPadding(192, 108, 0, 0);
        assertEquals(96, video.getPaddingLeft());
        assertEquals(54, video.getPaddingTop());
        video.setLayoutParams(new FrameLayout.LayoutParams(1920, 1080));
        assertEquals(960, video.getLayoutParams().width);
        assertEquals(540, video.getLayoutParams().height);
        video.setMinimumWidth(400);
        assertEquals(200, video.getMinimumWidth());

        // The test expects decode type 101 to select IjkPlayer and 100 to select DefaultPlayer.
        // State 3 is STATE_PLAYING, which is set once setVideoPath starts a player.
        video.setDecodeType(101);
        video.setVideoPath(new VideoSource("http://127.0.0.1/live.m3u8"));
        assertTrue(video.getPlayer() instanceof IjkPlayer);
        assertEquals(3, video.getCurrentState());
        video.setDecodeType(100);
        video.setVideoPath(new VideoSource("http://127.0.0.1/live.m3u8"));
        assertTrue(video.getPlayer() instanceof DefaultPlayer);
    }

    private ArrayList<AdInfo> load(AdsManager ads, String response) {
        final ArrayList<ArrayList<AdInfo>> loaded = new ArrayList<>();
        final SourceRecord source = new SourceRecord();
        ads.loadAds(response, source, (record, list) -> {
            assertSame(source, record);
            loaded.add(list);
        });
        // Only a callback made during the loadAds call itself is seen. If it never fires, as the
        // "{}" case expects, this returns null.
        return loaded.isEmpty() ? null : loaded.get(0);
    }

    private AdsManager playing(String response) {
        activity.setContentView(video);
        idle(0);
        AdsManager ads = new AdsManager(video);
        assertNull(load(ads, "{}"));
        ads.setAds(load(ads, response));
        // the load's stop runs before playback starts
        idle(0);
        // Starting the path fixes time zero for the player position that the ad poll reads.
        video.setVideoPath(new VideoSource("http://127.0.0.1/live.m3u8"));
        ads.start();
        return ads;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void adsShowInTheirWindowByPosition() throws Exception {
        // A real 8x8 PNG in the files directory gives the ads a local path that can actually load.
        File image = new File(activity.getFilesDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = image.getAbsolutePath();
        // Three fragments: a 0 to 1000 ms ad with size and margins, a 0 to -1 ad without margins,
        // and one with no image or size, which yields no view.
        AdsManager ads = playing("{\"banFragment\":["
                + "{\"startTime\":0,\"endTime\":1000,\"width\":400,\"height\":200,\"leftMargin\":200,\"topMargin\":100,\"imageUrl\":\"" + url + "\"},"
                + "{\"startTime\":0,\"endTime\":-1,\"width\":100,\"height\":100,\"imageUrl\":\"" + url + "\"},"
                + "{\"startTime\":0,\"endTime\":1000}]}");
        idle(500);
        ArrayList<ImageView> views = new ArrayList<>();
        for (int i = 0; i < video.getChildCount(); i++) {
            views.add((ImageView) video.getChildAt(i));
        }
        assertEquals(2, views.size());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) views.get(0).getLayoutParams();
        // sizes fit the screen; margins also scale by the video/screen ratio (0.5 here)
        assertEquals(200, params.width);
        assertEquals(100, params.height);
        // leftMargin 200 halves to 100 for the screen and halves again to 50 by the ratio.
        // topMargin 100 likewise ends at 25.
        assertEquals(50, params.leftMargin);
        assertEquals(25, params.topMargin);
        // At about 1000 ms, the first ad's end time, it is still shown. By 1500 ms it has been
        // removed, while the -1 ad stays.
        idle(500);
        assertSame(video, views.get(0).getParent());
        idle(500);
        assertNull(views.get(0).getParent());
        assertSame(video, views.get(1).getParent());
        // The image loads off the main thread, so the loop sleeps for real and idles the looper
        // until the drawable arrives, giving up after 100 tries.
        for (int i = 0; i < 100 && views.get(1).getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertNotNull(views.get(1).getDrawable());

        // An empty response is expected to clear the shown ads once the looper runs.
        load(ads, "");
        idle(0);
        assertNull(views.get(1).getParent());
    }

    @Test
    public void stopsWhenEveryAdHasEnded() {
        playing("{\"banFragment\":[{\"startTime\":0,\"endTime\":600,\"width\":100,\"height\":100,\"imageUrl\":\"/none.png\"},"
                + "{\"startTime\":1200,\"endTime\":2000,\"width\":100,\"height\":100,\"imageUrl\":\"/none.png\"}]}");
        // Samples are taken at 500, 1000, 1500 and 2000 ms: inside the first ad, in the gap,
        // inside the second ad, and at the second ad's end time.
        int[] children = {1, 0, 1, 1};
        for (int expected : children) {
            idle(500);
            assertEquals(expected, video.getChildCount());
        }
        // at its end time the last ad is neither shown nor hidden: the stop removes it
        idle(200);
        assertEquals(0, video.getChildCount());
        // the player screen closes: the poll stops
        activity.setContentView(new View(activity));
        idle(0);
        // A zero next task time means nothing is left queued on the main looper, so the poll posts
        // no further runs.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
