package com.iflytek.cloud;

import android.os.Bundle;

/** Stand-in for the iFlytek speech SDK's understanding listener (outside SDK, not served by any registry). */
public interface SpeechUnderstanderListener {

    void onVolumeChanged(int volume);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(UnderstanderResult result);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle bundle);
}
