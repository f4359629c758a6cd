/*
 * Links two devices on the local network over UDP. A multicast socket on port 31110 finds peers
 * with "scan:" and "scanReply:" datagrams, and a unicast socket on port 31111 carries connect,
 * keep-alive, key and voice-event text commands. The singleton's constructor opens both sockets
 * and posts a blocking receive loop for each onto its own handler thread, while every send is
 * queued onto a separate write thread. messageHandler runs the timed work: repeating scans,
 * connect retries, a 2 s keep-alive and a 10 s timeout that reports a disconnect. The server flag
 * decides whether this side answers scans and accepts connections, or scans and connects as a
 * client.
 */
package com.almefen.baidu;

import android.annotation.TargetApi;
import android.app.Instrumentation;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Enumeration;

public class VoiceControlClient {

    /**
     * The one shared instance; both ports are fixed, so a second instance could not bind them
     * anyway.
     */
    private static VoiceControlClient instance;
    private ScanListener listener;
    private VoiceEventListener eventListener;
    private boolean server;

    private MulticastSocket multicastSocket;
    private DatagramSocket unicastSocket;
    private InetAddress multicastAddress = null;
    private InetAddress remoteAddress = null;

    /**
     * Creates the instance on first use. messageHandler is built with the no-argument Handler
     * constructor during construction, so the first call must come from a thread that has a
     * Looper, usually the main thread, and that thread then runs all timed messages.
     */
    public static VoiceControlClient getInstance() {
        if (instance == null) {
            synchronized (VoiceControlClient.class) {
                if (instance == null) {
                    instance = new VoiceControlClient(31110);
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers such as scanTask, readTask and the packets run before this body, so they
     * exist when posted here. If any socket step throws, the remaining steps are skipped and only
     * the trace is printed.
     */
    private VoiceControlClient(int port) {
        try {
            multicastSocket = new MulticastSocket(port);
            // The 3 s timeout makes each blocking receive return regularly, so the receive loops
            // wake up to check stopped.
            multicastSocket.setSoTimeout(3000);
            // The group address can be overridden with the voice.multicast.group system property;
            // otherwise it is 230.0.0.1.
            multicastAddress = InetAddress.getByName(System.getProperty("voice.multicast.group", "230.0.0.1"));
            unicastSocket = new DatagramSocket(31111);
            unicastSocket.setSoTimeout(3000);
            scanReadHandler.post(scanTask);
            readHandler.post(readTask);
            instrumentation = new Instrumentation();
            multicastSocket.joinGroup(multicastAddress);
            // Passing true asks the socket to disable loopback, so this device normally does not
            // receive its own scans.
            multicastSocket.setLoopbackMode(true);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * Server mode answers scans, replies to keep-alives and adopts connecting peers; client mode
     * scans, connects and sends keep-alives.
     */
    public void setServer(boolean isServer) {
        server = isServer;
    }

    /**
     * Removing first keeps only one msgScan in the queue; that message then re-posts itself every
     * 5 s until stopScan.
     */
    public void startScan() {
        messageHandler.removeMessages(msgScan);
        messageHandler.sendEmptyMessage(msgScan);
    }

    /**
     * Both scan messages are removed, because msgScanRetry would otherwise restart the 5 s cycle.
     */
    public void stopScan() {
        messageHandler.removeMessages(msgScan);
        messageHandler.removeMessages(msgScanRetry);
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void setEventListener(VoiceEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * If the host cannot be resolved, the trace is printed and the previous remoteAddress is kept.
     */
    public void setRemoteHost(String host) {
        try {
            remoteAddress = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * A datagram longer than this is cut to the buffer size when received.
     */
    private static int bufferSize = 2048;

    /********************************** 扫描服务 *********************************************/

    private static Handler scanReadHandler;
    private static Handler scanWriteHandler;
    private static Handler readHandler;
    private static Handler writeHandler;
    private Instrumentation instrumentation;
    /**
     * Message codes handled by messageHandler.
     */
    private final int msgKeepAlive = 1;
    private final int msgTimeout = 2;
    private final int msgConnect = 3;
    private final int msgScan = 4;
    private final int msgScanRetry = 5;
    private final int msgStopConnect = 6;
    private final int msgControl = 7;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sends "[" every 2 s and stops connect retries. The 10 s timeout is armed only
                // when none is pending, so keep-alives do not push it back; only a "]" reply
                // handled in readTask clears it.
                case msgKeepAlive:
                    sendUnicast("[".getBytes());
                    removeMessages(msgKeepAlive);
                    removeMessages(msgConnect);

                    sendEmptyMessageDelayed(msgKeepAlive, 2000);
                    if (!hasMessages(msgTimeout)) {
                        sendEmptyMessageDelayed(msgTimeout, 10000);
                    }
                    break;
                // Reports the disconnect and stops keep-alives. A client then restarts scanning
                // and connect retries; a server just waits for a new connect.
                case msgTimeout:
                    if (listener != null) {
                        listener.onDisconnected(0);
                    }
                    removeMessages(msgKeepAlive);
                    if (!server) {
                        startScan();
                        sendEmptyMessage(msgConnect);
                    }
                    break;
                // Repeats "connect:<local ip>" each second until a reply, a keep-alive or
                // msgStopConnect removes it.
                case msgConnect:
                    sendUnicast(("connect:" + getLocalIp()).getBytes());
                    sendEmptyMessageDelayed(msgConnect, 1000);
                    break;
                case msgScan:
                    byte[] data = ("scan:" + getLocalIp()).getBytes();
                    sendMulticast(data);
                    sendEmptyMessageDelayed(msgScan, 5000);
                    break;
                // Sends one scan now and schedules the normal scan 1 s later, which sends again
                // and then continues every 5 s.
                case msgScanRetry:
                    sendMulticast(("scan:" + getLocalIp()).getBytes());
                    sendEmptyMessageDelayed(msgScan, 1000);
                    break;
                case msgStopConnect:
                    removeMessages(msgConnect);
                    break;
                // Does nothing; readTask only removes pending instances of it.
                case msgControl:
                    break;
            }
        }
    };

    /**
     * All eight KeyCode values are mapped, so a KeyCode parsed from a command always finds an
     * Android key code here.
     */
    private static EnumMap<KeyCode, Integer> keyCodes = new EnumMap<KeyCode, Integer>(KeyCode.class);

    static {
        keyCodes.put(KeyCode.Center, KeyEvent.KEYCODE_DPAD_CENTER);
        keyCodes.put(KeyCode.Left, KeyEvent.KEYCODE_DPAD_LEFT);
        keyCodes.put(KeyCode.Right, KeyEvent.KEYCODE_DPAD_RIGHT);
        keyCodes.put(KeyCode.Up, KeyEvent.KEYCODE_DPAD_UP);
        keyCodes.put(KeyCode.Down, KeyEvent.KEYCODE_DPAD_DOWN);
        keyCodes.put(KeyCode.Back, KeyEvent.KEYCODE_BACK);
        keyCodes.put(KeyCode.Home, KeyEvent.KEYCODE_HOME);
        keyCodes.put(KeyCode.Menu, KeyEvent.KEYCODE_MENU);
    }

    /**
     * A single shared task, reposted for every key. The text must match an enum constant exactly,
     * for example "Left" maps to KEYCODE_DPAD_LEFT, while "left" is logged and dropped.
     * sendKeyDownUpSync waits until the event is handled and cannot run on the main thread, so
     * this task runs on the control thread.
     */
    private KeyCommand keyRunnable = new KeyCommand() {
        @Override
        public void run() {
            KeyCode keyCode;
            try {
                keyCode = KeyCode.valueOf(command);
            } catch (IllegalArgumentException e) {
                Log.w("ControlOperate", "unknown key " + command);
                return;
            }
            instrumentation.sendKeyDownUpSync(keyCodes.get(keyCode));
            listener.onKeyReceived(keyCode);
        }
    };

    /**
     * Carries the key text on the reusable task, so a newer key overwrites the text of one still
     * waiting.
     */
    private static abstract class KeyCommand implements Runnable {
        public String command = "";

        public void setCommand(String command) {
            this.command = command;
        }
    }

    /**
     * recvBuffer backs the multicast receive packet and sendBuffer backs readPacket for unicast
     * receives. Each packet is reused by a single loop thread and overwritten on every receive.
     */
    private byte[] recvBuffer = new byte[bufferSize];
    private byte[] sendBuffer = new byte[bufferSize];
    private DatagramPacket recvPacket = new DatagramPacket(recvBuffer, recvBuffer.length);
    private boolean stopped;
    /**
     * Reads multicast datagrams while stopped is false, and does nothing without a listener, even
     * in server mode. Any exception, including the 3 s receive timeout or a reply without '|', is
     * ignored and the loop goes on.
     */
    private Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            while (!stopped) {
                try {
                    byte[] data = receiveScan();
                    // Decodes only the received length with the platform default charset, not the
                    // whole 2048-byte buffer.
                    String command = new String(data, 0, recvPacket.getLength());
                    if (command != null && listener != null) {
                        if (command.startsWith("scan:")) {
                            if (server) {
                                sendMulticast(("scanReply:" + getLocalIp() + "|" + getDeviceName()).getBytes());
                            }
                        } else if (command.startsWith("scanReply:")) {
                            command = command.substring("scanReply:".length());
                            String[] results = command.split("\\|");
                            listener.onDeviceFound(results[0], results[1]);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Returns the whole shared buffer, so callers must use recvPacket.getLength() to know where
     * the data ends.
     */
    private byte[] receiveScan() throws IOException {
        multicastSocket.receive(recvPacket);
        return recvPacket.getData();
    }

    /**
     * Queued onto the scan write thread so the caller never blocks on network I/O; the target is
     * always the group on port 31110.
     */
    private void sendMulticast(final byte[] data) {
        scanWriteHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    multicastSocket.send(new DatagramPacket(data, data.length, multicastAddress, 31110));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /********************************** end *********************************************/

    /********************************** 通信服务 *********************************************/


    private DatagramPacket readPacket = new DatagramPacket(sendBuffer, sendBuffer.length);

    /**
     * Reads unicast datagrams and dispatches them by prefix in the order tested, so the first
     * matching prefix wins. "exit" is ignored, and every datagram is ignored while there is no
     * listener.
     */
    private Runnable readTask = new Runnable() {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void run() {
            while (!stopped) {
                try {

                    byte[] data = receiveRead();
                    final String command = new String(data, 0, readPacket.getLength(), Charset.forName("UTF-8"));
                    Log.d("ControlOperate", "single read-->" + command);
                    if ("exit".equals(command)) {
                    } else if (listener != null) {

                        // A server answers each "[" keep-alive with "]" to its sender and restarts
                        // the 10 s timeout, so regular keep-alives prevent a disconnect.
                        if (server && command.startsWith("[")) {
                            sendUnicastTo("]".getBytes(), readPacket.getAddress());
                            messageHandler.removeMessages(msgConnect);
                            messageHandler.removeMessages(msgTimeout);
                            messageHandler.sendEmptyMessageDelayed(msgTimeout, 10000);
                        } else if (command.startsWith("]")) {
                            messageHandler.removeMessages(msgTimeout);
                            messageHandler.removeMessages(msgConnect);
                        } else if (command.startsWith("connect:")) {
                            listener.onConnected(0);
                            stopScan();
                            if (server) {
                                setRemoteHost(command.substring("connect:".length()));
                                messageHandler.sendEmptyMessageDelayed(msgTimeout, 10000);
                                sendUnicastTo("connect:".getBytes(), readPacket.getAddress());
                            } else {
                                messageHandler.removeMessages(msgConnect);
                                messageHandler.removeMessages(msgKeepAlive);
                                messageHandler.sendEmptyMessage(msgKeepAlive);
                            }
                        } else if (command.startsWith("control:")) {
                            // keys come only from the connected peer
                            if (!readPacket.getAddress().equals(remoteAddress)) {
                                continue;
                            }
                            // Debounce: each new key cancels the one still waiting and starts a
                            // new 50 ms delay. For example, "control:Up" followed 20 ms later by
                            // "control:Down" injects only Down.
                            final String key = command.substring("control:".length());
                            messageHandler.removeMessages(msgControl);
                            controlHandler.removeCallbacks(keyRunnable);
                            keyRunnable.setCommand(key);
                            controlHandler.postDelayed(keyRunnable, 50);
                        } else if (eventListener != null) {
                            if (command.startsWith("start:")) {
                                eventListener.onStart();
                            } else if (command.startsWith("voiceLevel:")) {
                                String level = command.substring("voiceLevel:".length());
                                eventListener.onVoiceLevel(Integer.parseInt(level));
                            } else if (command.startsWith("result:")) {
                                String result = command.substring("result:".length());
                                eventListener.onResult(result);
                            } else if (command.startsWith("error:")) {
                                String error = command.substring("error:".length());
                                eventListener.onError(Integer.parseInt(error));
                            } else if (command.startsWith("cancel:")) {
                                eventListener.onCancel();
                            } else {
                                listener.onDataReceived(data, readPacket.getLength());
                            }
                        } else {
                            listener.onDataReceived(data, readPacket.getLength());
                        }
                    }
                } catch (SocketTimeoutException e) {
                } catch (Exception e) {
                    Log.w("ControlOperate", "dropped a datagram", e);
                }

            }
        }
    };

    private static Handler controlHandler;

    /**
     * Returns the shared buffer; only the first readPacket.getLength() bytes belong to the latest
     * datagram.
     */
    public byte[] receiveRead() throws IOException {
        unicastSocket.receive(readPacket);
        return readPacket.getData();
    }

    /**
     * Dropped silently until a peer address is known, for example before setRemoteHost or the
     * connect handshake. Otherwise it is sent from the write thread to port 31111.
     */
    public void sendUnicast(final byte[] data) {

        if (remoteAddress == null || unicastSocket == null) {
            return;
        }
        writeHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    unicastSocket.send(new DatagramPacket(data, data.length, remoteAddress, 31111));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Replies to the given sender instead of remoteAddress, so the server can answer before it has
     * adopted a peer.
     */
    public void sendUnicastTo(final byte[] data, final InetAddress address) {
        if (address == null || unicastSocket == null) {
            return;
        }
        writeHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    unicastSocket.send(new DatagramPacket(data, data.length, address, 31111));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Appears after the '|' in scan replies, for example "Brand Product".
     */
    private String getDeviceName() {
        return android.os.Build.BRAND + " " + android.os.Build.PRODUCT;
    }

    /********************************** end *********************************************/

    /************************************* 工具函数 ********************************************/

    public static final String getLocalIp() {
        // Returns the first non-loopback IPv4 address in interface enumeration order. On error or
        // when there is none it returns "", which yields messages such as "scan:" with no address.
        Enumeration<NetworkInterface> en;
        try {
            en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if ((!ip.isLoopbackAddress()) && (ip instanceof Inet4Address)) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /************************************* end ********************************************/

    static {
        // Runs once at class initialization, before any instance exists, so the handlers used by
        // the constructor are ready. Each handler needs a started thread's Looper, and separate
        // threads let a blocking receive loop run without holding up sends or key injection.
        HandlerThread scanReadThread = new HandlerThread("voice_scan_read");
        HandlerThread scanWriteThread = new HandlerThread("voice_scan_write");
        HandlerThread readThread = new HandlerThread("voice_read");
        HandlerThread writeThread = new HandlerThread("voice_write");
        HandlerThread controlThread = new HandlerThread("voice_control");
        scanReadThread.start();
        scanWriteThread.start();
        readThread.start();
        writeThread.start();
        controlThread.start();
        scanReadHandler = new Handler(scanReadThread.getLooper());
        scanWriteHandler = new Handler(scanWriteThread.getLooper());
        readHandler = new Handler(readThread.getLooper());
        writeHandler = new Handler(writeThread.getLooper());
        controlHandler = new Handler(controlThread.getLooper());
    }


    /**
     * Constant names are the wire format after "control:", matched case-sensitively.
     */
    public static enum KeyCode {
        Center,
        Left,
        Right,
        Up,
        Down,
        Back,
        Home,
        Menu
    }
}
