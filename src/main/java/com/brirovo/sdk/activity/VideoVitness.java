package com.brirovo.sdk.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

/**
 * Video-witness page of the account opening: shows the call time, ticking once a second through
 * VideoVitnessCallback. The video engine itself is not part of this app, so the status check has
 * nothing to poll. Nothing starts this page.
 */
public class VideoVitness extends Activity {

    TextView mTxtTime;
    int videocallSeconds;
    int volume;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTxtTime = new TextView(this);
        setContentView(mTxtTime);
        handler = new Handler(new VideoVitnessCallback(this));
        tick();
    }

    private void tick() {
        handler.sendEmptyMessage(2);
        handler.sendEmptyMessage(1);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1000);
    }

    void CheckVideoStatus() {
    }

    /** Reads the call volume for the page. */
    void updateVolume() {
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        volume = audio == null ? 0 : audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
