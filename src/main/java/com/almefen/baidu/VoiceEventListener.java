/*
 * Callbacks for one voice session: start, level, result, error, cancel.
 */
package com.almefen.baidu;

public interface VoiceEventListener {
    void onStart();

    void onVoiceLevel(int level);

    void onResult(String result);

    void onError(int error);

    void onCancel();
}
