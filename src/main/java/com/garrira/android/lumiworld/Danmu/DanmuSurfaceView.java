/*
 * Flattens the danmu map into one list of lines and moves copies of them across the strip in two
 * parallel queues, shown positions and shown texts. drawDanmus advances these queues by one frame
 * per call, and the lines lock guards all three lists. prepare builds the HandlerThread and
 * DanmuPlayHandler once and starts playback only if the surface already exists; otherwise
 * surfaceCreated starts it, and pause, stop and surfaceDestroyed stop it. lastFrame goes back to 0
 * on each halt, so the first frame after a restart moves nothing instead of jumping by the whole
 * pause.
 */
package com.garrira.android.lumiworld.Danmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * A transparent strip where the winner lines (danmus) scroll from right to left, one after the
 * other, drawn frame by frame from a DanmuPlayHandler on its own thread. The lines come from a
 * map of lists by order; lower orders go first and the whole set repeats.
 */
public class DanmuSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /** Pixels a line moves per millisecond. */
    private static final float SPEED = 0.12f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> lines = new ArrayList<String>();
    /**
     * Each entry is {left x, measured text width} and sits at the same index as its text in
     * shownText, so every add or remove must touch both lists.
     */
    private final LinkedList<float[]> shown = new LinkedList<float[]>();
    private final LinkedList<String> shownText = new LinkedList<String>();
    private DanmuPlayHandler.PlaybackListener callback;
    private HandlerThread thread;
    private DanmuPlayHandler handler;
    private boolean surfaceReady;
    /**
     * Index in lines of the next line to enter; it wraps to 0 after the last.
     */
    private int nextLine;
    private long lastFrame;

    public DanmuSurfaceView(Context context) {
        super(context);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
        paint.setColor(Color.WHITE);
        // 14 times scaledDensity turns 14sp into pixels, e.g. 42px at a scale of 3.
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCallback(DanmuPlayHandler.PlaybackListener callback) {
        this.callback = callback;
        if (handler != null) {
            handler.setListener(callback);
        }
    }

    /** Starts the drawing thread; playback begins once the surface exists. */
    public void prepare(boolean show) {
        // The thread and handler are made once; release drops them, so a later prepare builds a
        // new pair.
        if (thread == null) {
            thread = new HandlerThread("danmu");
            thread.start();
            handler = new DanmuPlayHandler(thread.getLooper(), this, show);
            handler.setListener(callback);
        }
        if (surfaceReady) {
            handler.signalReady();
            handler.start();
        }
    }

    public void setDanmus(HashMap<Integer, ArrayList<String>> danmus) {
        updateDanmus(danmus);
    }

    public void updateDanmus(HashMap<Integer, ArrayList<String>> danmus) {
        synchronized (lines) {
            lines.clear();
            if (danmus != null) {
                // The TreeMap walks keys in ascending order: {2:[c], 1:[a, b]} gives a, b, c, and
                // null lists are skipped.
                for (ArrayList<String> list : new TreeMap<Integer, ArrayList<String>>(danmus).values()) {
                    if (list != null) {
                        lines.addAll(list);
                    }
                }
            }
            // Keeps nextLine in range when the new set is shorter; with no lines it becomes 0 and
            // drawDanmus adds nothing.
            if (nextLine >= lines.size()) {
                nextLine = 0;
            }
        }
    }

    public void show() {
        if (handler != null) {
            handler.start();
        }
    }

    public void resume() {
        show();
    }

    /** Holds the lines where they are. */
    public void pause() {
        if (handler != null) {
            handler.stop();
        }
        lastFrame = 0;
    }

    public void stop() {
        pause();
        clearDanmus();
    }

    /** Playback restarts from the first line. */
    public void reset() {
        synchronized (lines) {
            shown.clear();
            shownText.clear();
            nextLine = 0;
            lastFrame = 0;
        }
    }

    public void release() {
        if (handler != null) {
            handler.reset();
            handler = null;
            thread = null;
        }
        getHolder().removeCallback(this);
    }

    /**
     * Draws one frame: moves the shown lines, lets the next line in when the last one has
     * cleared the right edge, and answers the milliseconds the frame took, or -1 when there is
     * no surface to draw on.
     */
    public long drawDanmus() {
        if (!surfaceReady) {
            return -1;
        }
        long start = SystemClock.uptimeMillis();
        // No time passes on the first frame after a halt; otherwise frames at 1000 and 1016 give
        // 16ms, which is a move of 1.92px.
        long elapsed = lastFrame == 0 ? 0 : start - lastFrame;
        lastFrame = start;
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return -1;
        }
        try {
            DanmuRenderer.clearCanvas(canvas);
            float width = canvas.getWidth();
            // Centres the text vertically, ascent being negative: height 100, ascent -33 and
            // descent 9 give a baseline of (100 + 33 - 9) / 2 = 62.
            float baseline = (canvas.getHeight() - paint.ascent() - paint.descent()) / 2;
            synchronized (lines) {
                Iterator<float[]> positions = shown.iterator();
                Iterator<String> texts = shownText.iterator();
                while (positions.hasNext()) {
                    float[] item = positions.next();
                    texts.next();
                    item[0] -= SPEED * elapsed;
                    // A line leaves once its right edge, x plus width, has passed the left edge.
                    if (item[0] + item[1] < 0) {
                        positions.remove();
                        texts.remove();
                    }
                }
                float gap = paint.getTextSize() * 2;
                // A new line enters at the right edge only after the last line's right edge plus a
                // gap of two text sizes lies inside the strip: width 1080, size 42, last line at x
                // 900 with width 200 gives 1184, so none enters yet.
                boolean roomForNext = shown.isEmpty() || shown.getLast()[0] + shown.getLast()[1] + gap < width;
                if (roomForNext && !lines.isEmpty()) {
                    String text = lines.get(nextLine);
                    nextLine = (nextLine + 1) % lines.size();
                    shown.add(new float[]{width, paint.measureText(text)});
                    shownText.add(text);
                }
                Iterator<String> drawTexts = shownText.iterator();
                for (float[] item : shown) {
                    canvas.drawText(drawTexts.next(), item[0], baseline, paint);
                }
            }
        } finally {
            // Posting in finally releases the locked canvas even when drawing throws.
            getHolder().unlockCanvasAndPost(canvas);
        }
        return SystemClock.uptimeMillis() - start;
    }

    /** Empties the strip. */
    public void clearDanmus() {
        synchronized (lines) {
            shown.clear();
            shownText.clear();
        }
        // The positions are cleared in any case, but the canvas is only wiped while a surface
        // exists.
        if (surfaceReady) {
            Canvas canvas = getHolder().lockCanvas();
            if (canvas != null) {
                DanmuRenderer.clearCanvas(canvas);
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (handler != null) {
            handler.signalReady();
            handler.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (handler != null) {
            handler.stop();
        }
        lastFrame = 0;
    }
}
