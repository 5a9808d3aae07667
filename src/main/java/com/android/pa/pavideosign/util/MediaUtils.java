/*
 * Keeps one shared player that loops the device's default ringtone. playMedia first stops and
 * releases any tone already playing, so repeated calls never leave two players running. stopMedia
 * can be called whether or not a tone is playing.
 */
package com.android.pa.pavideosign.util;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

/**
 * Plays the waiting tone while a video call connects.
 */
public class MediaUtils {
    private static MediaUtils mediaUtil;
    private MediaPlayer player;

    public static synchronized MediaUtils getMediaUtil() {
        if (mediaUtil == null) {
            mediaUtil = new MediaUtils();
        }
        return mediaUtil;
    }

    public synchronized void playMedia(Activity activity) {
        stopMedia();
        // MediaPlayer.create returns null when the ringtone can't be opened; player then stays
        // null, nothing plays, and stopMedia does nothing.
        player = MediaPlayer.create(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
    }

    public synchronized void stopMedia() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
