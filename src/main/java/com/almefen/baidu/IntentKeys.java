package com.almefen.baidu;

/**
 * Keys of the command JSON that VoiceRecognizer builds and the handleCommand callbacks read.
 */
public class IntentKeys {
    public static final String KEY_VOICE_COMMAND = "voice_command";
    public static final String KEY_LAUNCH_PACKAGE = "launch_package";
}
