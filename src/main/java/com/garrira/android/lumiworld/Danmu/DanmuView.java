/*
 * Hosts one DanmuSurfaceView inside a RelativeLayout and feeds it a map from order numbers to
 * lists of danmu strings. addSurface must run before any playback call reaches a surface; until
 * then pause, stop and the delayed show and resume calls only change the state code. The state
 * field uses 1 for paused, 2 for resume pending and 3 for stopped. Delayed runnables check the
 * surface again, because release can null it before they fire.
 */
package com.garrira.android.lumiworld.Danmu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class DanmuView extends RelativeLayout {

    private Context context;

    private DanmuSurfaceView surfaceView;

    /**
     * Created lazily by putDanmus, or replaced wholesale by setDanmuMap.
     */
    private HashMap<Integer, ArrayList<String>> danmuMap;

    private int position, state;

    public DanmuView(Context context) {
        super(context);
        this.context = context;
    }

    public DanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Locks on the view itself; storing a list under an existing order key replaces the earlier
     * list.
     */
    public void putDanmus(int order, ArrayList<String> danmus) {
        synchronized (this) {
            if (danmuMap == null) {
                danmuMap = new HashMap<>();
            }

            if (danmuMap.get(order) != null) {
                danmuMap.remove(order);
            }
            danmuMap.put(order, danmus);
        }
    }

    public void setDanmuMap(HashMap<Integer, ArrayList<String>> danmuMap) {
        this.danmuMap = danmuMap;
        if (surfaceView != null) {
            for (int i = 0; i < this.getChildCount(); i++) {
                surfaceView.setDanmus(this.danmuMap);
            }
        }

    }

    /**
     * Each call creates and adds a new surface and drops the reference to any previous one.
     * Position 0 centers it vertically, 1 aligns it to the top, and any other value to the bottom.
     */
    public void addSurface() {
        surfaceView = new DanmuSurfaceView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (position == 0) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if (position == 1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        addView(surfaceView, layoutParams);

        if (surfaceView != null) {
            surfaceView.setCallback(new DanmuPlayHandler.PlaybackListener() {
                @Override
                public void onReady() {

                }

                @Override
                public void onTick(DanmuClock clock) {

                }
            });
            surfaceView.prepare(false);
        }
    }

    /**
     * Stores the list first, then pushes the whole map, not just the changed order, to the
     * surface.
     */
    public void updateDanmus(int order, ArrayList<String> danmus) {
        putDanmus(order, danmus);

        if (surfaceView != null) {
            for (int i = 0; i < this.getChildCount(); i++) {
                surfaceView.updateDanmus(danmuMap);
            }
        }
    }

    /**
     * Nulling the surface makes pending delayed runnables skip their work.
     */
    public void release() {
        if (surfaceView != null) {
            surfaceView.release();
            surfaceView = null;
        }
        removeAllViews();
    }

    public boolean isPaused() {
        return state == 1;
    }

    public boolean isStopped() {
        return state == 3;
    }

    public boolean isResumePending() {
        return state == 2;
    }

    public void pause() {
        state = 1;
        if (surfaceView != null) {
            surfaceView.pause();
            surfaceView.setVisibility(View.GONE);
        }
    }

    public void stop() {
        state = 3;
        if (surfaceView != null) {
            surfaceView.stop();
            surfaceView.setVisibility(View.GONE);
        }

    }

    /**
     * Only acts from the stopped state. It sets state 2 even with no surface, and resumes and
     * unhides after time milliseconds.
     */
    public void resumeAfter(int time) {
        if (isStopped()) {
            state = 2;
            if (surfaceView != null) {
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (surfaceView != null) {
                            surfaceView.resume();
                            surfaceView.setVisibility(View.VISIBLE);
                        }
                    }
                }, time);
            }
        }
    }

    /**
     * Runs from any state except 2. After pause (state 1), showAfter(500) sets 2 and shows the
     * surface 500 ms later; a second call before another pause or stop is ignored.
     */
    public void showAfter(int time) {
        if (!isResumePending()) {
            state = 2;
            if (surfaceView != null) {
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (surfaceView != null) {
                            surfaceView.show();
                            surfaceView.setVisibility(View.VISIBLE);
                        }
                    }
                }, time);
            }
        }
    }
}
