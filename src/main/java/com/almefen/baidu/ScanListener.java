/*
 * Callbacks for connection changes, found devices, remote keys and raw received data.
 */
package com.almefen.baidu;

public interface ScanListener {
    void onConnected(int code);

    void onDisconnected(int code);

    void onDeviceFound(String ip, String name);

    void onKeyReceived(VoiceControlClient.KeyCode keyCode);

    void onDataReceived(byte[] data, int length);
}
