/*
 * Stand-in for the native library that runs the app's local web server, which cannot be had
 * here. It only answers that server's port: the system property vst.port, 8080 by default.
 */
package com.brivelia.SoManager;

public class SoManagerUtil {
    public static int getVstPort() {
        return Integer.getInteger("vst.port", 8080);
    }
}
