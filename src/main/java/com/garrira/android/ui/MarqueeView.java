/*
 * Relays marquee callbacks between MarqueeSurfaceView children held in a list indexed by viewId. A
 * view that reaches its switch threshold starts the next view, wrapping at the end, and a view
 * that finishes its text is stopped. With one view or none, nothing happens.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class MarqueeView extends RelativeLayout implements MarqueeSurfaceView.MarqueeListener {
    private ArrayList<MarqueeSurfaceView> surfaces;
    private int currentIndex;
    private Context context;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onItemStopped(int viewId) {
        if (surfaces != null && surfaces.size() > 1 && viewId < surfaces.size()) {
            MarqueeSurfaceView currentView = surfaces.get(viewId);
            currentView.setRunning(false);
        }
    }

    @Override
    public void onItemStarted(int viewId) {
        if (surfaces != null && surfaces.size() > 1) {
            if (viewId < surfaces.size() - 1) {
                // Example: with three views, viewId 2 starts index 0.
                currentIndex = viewId + 1;
            } else {
                currentIndex = 0;
            }
            MarqueeSurfaceView nextView = surfaces.get(currentIndex);
            nextView.setRunning(true);
        }
    }
}
