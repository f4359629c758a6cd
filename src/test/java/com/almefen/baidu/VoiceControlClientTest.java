/*
 * Robolectric tests of the VoiceControlClient singleton in server mode, driven by real UDP packets
 * on loopback. A Recorder registered as both listeners turns every callback into a line and counts
 * down a latch, so each test waits for the number of callbacks it expects and then compares the
 * lines. The client is shared by both tests, so each one first sets server mode and fresh
 * listeners.
 */
package com.almefen.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VoiceControlClientTest {
    @BeforeClass
    public static void loopbackGroup() {
        // Set once before any test, so the scan test can find the server over loopback.
        System.setProperty("voice.multicast.group", "127.0.0.1");
    }

    /** Records every callback as one line. */
    static class Recorder implements ScanListener, VoiceEventListener {
        /**
         * Vector is synchronized, since the callbacks may come from a thread other than the
         * test's.
         */
        final Vector<String> calls = new Vector<>();
        /**
         * The latch must be set before the client can call back, or add throws a
         * NullPointerException. server sets it first.
         */
        CountDownLatch latch;

        void add(String call) {
            calls.add(call);
            latch.countDown();
        }

        public void onConnected(int code) { add("connected"); }
        public void onDisconnected(int code) { add("disconnected"); }
        public void onDeviceFound(String ip, String name) { add("found " + ip + " " + name); }
        public void onKeyReceived(VoiceControlClient.KeyCode keyCode) { add("key " + keyCode); }
        public void onDataReceived(byte[] data, int length) { add("data " + new String(data, 0, length)); }
        public void onStart() { add("start"); }
        public void onVoiceLevel(int level) { add("level " + level); }
        public void onResult(String result) { add("result " + result); }
        public void onError(int error) { add("error " + error); }
        public void onCancel() { add("cancel"); }
    }

    /**
     * expected is the number of callbacks the test waits for. Registering on the shared singleton
     * replaces the previous test's recorder.
     */
    private Recorder server(int expected) {
        Recorder recorder = new Recorder();
        recorder.latch = new CountDownLatch(expected);
        VoiceControlClient client = VoiceControlClient.getInstance();
        client.setServer(true);
        client.setListener(recorder);
        client.setEventListener(recorder);
        return recorder;
    }

    private static void send(DatagramSocket socket, String message) throws Exception {
        byte[] data = message.getBytes("UTF-8");
        // Each message goes as one UTF-8 datagram to port 31111 on loopback.
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 31111));
        // The sleep gives the receiving thread time to take the packet before the main looper's
        // clock is advanced.
        Thread.sleep(100);
        // the key is injected 50 ms later by the looper clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
    }

    @Test
    public void receivesKeysAndVoiceEvents() throws Exception {
        // The messages give eight packets. "control:Foo" is dropped, so seven callbacks are
        // expected. The earlier "control:Down" also produces none.
        Recorder recorder = server(7);
        VoiceControlClient client = VoiceControlClient.getInstance();
        // an unknown key is dropped and the keys after it still arrive
        String[] messages = {"control:Foo", "control:Up", "start:", "voiceLevel:42", "result:我想看CCTV5", "error:3", "cancel:", "hello"};
        try (DatagramSocket socket = new DatagramSocket()) {
            // keys only from the connected peer
            client.setRemoteHost("127.0.0.2");
            send(socket, "control:Down");
            client.setRemoteHost("127.0.0.1");
            for (String message : messages) {
                send(socket, message);
            }
        }
        assertTrue(recorder.calls.toString(), recorder.latch.await(5, TimeUnit.SECONDS));
        // The comparison is by set, so callback order is not checked. "hello" has no known prefix
        // and arrives as raw data.
        assertEquals(new HashSet<>(Arrays.asList("key Up", "start", "level 42", "result 我想看CCTV5", "error 3", "cancel", "data hello")),
                new HashSet<>(recorder.calls));
    }

    @Test
    public void scanFindsTheServerOnLoopback() throws Exception {
        Recorder recorder = server(1);
        VoiceControlClient client = VoiceControlClient.getInstance();
        client.startScan();
        // Runs the work that startScan posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            assertTrue(recorder.latch.await(5, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally keeps a failed wait from leaving the scan running into the next
            // test.
            client.stopScan();
        }
        // The found device is this machine itself: its local IP, and a name made of brand and
        // product.
        assertEquals("found " + VoiceControlClient.getLocalIp() + " " + Build.BRAND + " " + Build.PRODUCT, recorder.calls.get(0));
    }
}
