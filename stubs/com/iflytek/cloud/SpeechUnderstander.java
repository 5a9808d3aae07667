package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the iFlytek speech understander (outside SDK, not served by any registry). There is
 * no recogniser here: starting calls onBeginOfSpeech, stopping calls onEndOfSpeech and then
 * onError, since nothing was understood.
 */
public class SpeechUnderstander {

    /** The SDK's "no speech heard" code. */
    public static final int ERROR_NO_MATCH = 10118;

    private final HashMap<String, String> parameters = new HashMap<String, String>();
    private SpeechUnderstanderListener listener;

    public static SpeechUnderstander createUnderstander(Context context, InitListener initListener) {
        SpeechUnderstander understander = new SpeechUnderstander();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return understander;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startUnderstanding(SpeechUnderstanderListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        return 0;
    }

    public boolean isUnderstanding() {
        return listener != null;
    }

    public void stopUnderstanding() {
        SpeechUnderstanderListener l = listener;
        listener = null;
        if (l != null) {
            l.onEndOfSpeech();
            l.onError(new SpeechError(ERROR_NO_MATCH, "no speech recogniser on this device"));
        }
    }

    public void cancel() {
        listener = null;
    }
}
