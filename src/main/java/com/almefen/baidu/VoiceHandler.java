package com.almefen.baidu;

import android.content.Context;

/**
 * Takes the voice data in place of the receiver and the service while it is registered.
 */
public interface VoiceHandler {
    boolean handleVoiceData(Context context, String data);
}
