/*
 * Listens for volume-change broadcasts and compares the music stream level to its maximum. When
 * the ratio falls below GlobalVarHolder.volumeRange, it reports the level once to the native
 * engine. It reports again only after the volume has risen back to or above the threshold.
 */
package com.pingan.pavideo.main.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.pingan.pavideo.crash.utils.LogM;
import com.pingan.pavideo.jni.LDEngineDemo;
import com.pingan.pavideo.main.GlobalVarHolder;

public class MediaVolumeReciver extends BroadcastReceiver {
    private static String TAG = "MediaVolueReciver";
    public double range;
    private boolean output = true;
    /**
     * Static, so every receiver instance shares it; it is fetched from the first Context that
     * arrives.
     */
    private static AudioManager mAudioManager;
    /**
     * Last music level handled, so a repeated broadcast at the same level returns early without
     * re-evaluating.
     */
    private double currentVolume;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mAudioManager == null)
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
            double current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            double max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume == current)
                return;
            currentVolume =  current;

            // Fraction of full volume: 3 of 15 gives 0.2, which raises the alert if volumeRange is
            // 0.3.
            double rate = current / max;
            Log.d(TAG, "rate==" + rate + ",current=" + current + ",max=" + max);
            if (rate < GlobalVarHolder.volumeRange) {// 音量比例低于阈值时告警
                // Latch: after one report, further drops below the threshold stay silent until the
                // else branch rearms it.
                if (output) {
                    currentVolume = current;
                    LDEngineDemo.outputAVCallStatus(3000, current);
                    LogM.d(TAG, "STREAM_MUSIC_VOLUME==" + current);
                    output = false;
                }
            } else {
                output = true;// 音量恢复到阈值以上时，可以重新回调告警
            }
        }
    }
}
