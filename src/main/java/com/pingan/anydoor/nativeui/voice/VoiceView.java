/*
 * Wraps a full-size VoiceWaveView in a frame that attaches itself as a bottom strip of the
 * activity's content view. setLevel turns the 0 to 100 level into the wave's 0 to 1 amplitude. The
 * parent checks make repeated show or hide calls harmless.
 */
package com.pingan.anydoor.nativeui.voice;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The sound wave shown over the plugin page while the microphone records: it follows the input
 * level (0 to 100) until the recording ends.
 */
public class VoiceView extends FrameLayout {

    private static final float MAX_LEVEL = 100f;

    private final VoiceWaveView waveView;

    public VoiceView(Context context) {
        super(context);
        waveView = new VoiceWaveView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(waveView, params);
    }

    public void show() {
        // Attaches only when detached and built with an Activity context; otherwise show does
        // nothing.
        if (getParent() == null && getContext() instanceof Activity) {
            ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
            // The strip is a quarter of the display height, e.g. 1920 pixels give 480.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 4);
            params.gravity = Gravity.BOTTOM;
            content.addView(this, params);
        }
    }

    public void setLevel(int level) {
        // Clamped to 0..1: level 50 gives 0.5, 150 gives 1, and -10 gives 0.
        waveView.setAmplitude(Math.min(1f, Math.max(0f, level / MAX_LEVEL)));
    }

    public void hide() {
        // A detached view is left as it is.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
