/*
 * Scrolls one line of white text from right to left on a transparent surface drawn from its own
 * thread. The thread starts in surfaceCreated and loops while the surface lives. Whenever running
 * is set, it draws the current text at textX and then moves textX left. When the text has fully
 * left the view, it restarts from the screen's right edge with the next text in the list and
 * reports onItemStopped. Past a threshold computed in setRunning it reports onItemStarted, which
 * lets a listener chain several views.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MarqueeSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Set by surfaceDestroyed and cleared by surfaceCreated; together with interruption it ends
     * the drawing loop.
     */
    private boolean stopRequested = false;
    private SurfaceHolder holder;
    private Thread thread;
    private Canvas canvas;
    private Paint paint;
    private float scrollSpeed = 0;
    private float textX = 0;
    private List<String> texts = new ArrayList<String>();
    private MarqueeListener listener;
    private boolean running = false;
    private int textIndex = 0;
    /**
     * X position below which onItemStarted is reported; computed in setRunning(true).
     */
    private float switchThreshold;
    private Rect clipRect = new Rect();
    /**
     * Read during construction after the superclass has applied XML attributes, and passed to
     * every listener callback.
     */
    private int viewId = getId();

    public MarqueeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setKeepScreenOn(true);
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(DensityUtil.dpToPx(getContext(), 13));
        paint.setAntiAlias(true);

        setFocusable(false);
        setFocusableInTouchMode(false);
        textX = AppStateCache.getInstance().getScreenWidth();
        scrollSpeed = DensityUtil.dpToPx(getContext(), 2);
    }

    public void setMarqueeListener(MarqueeListener listener) {
        this.listener = listener;
    }

    public void setTextList(ArrayList<String> l) {
        texts = l;
        textIndex = 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        stopRequested = false;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        stopRequested = true;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    private int measureTextWidth(Paint paint, String text) {
        if (text == null || text.length() <= 0)
            return 0;
        int length = text.length();
        float[] widths = new float[length];
        paint.getTextWidths(text, widths);
        int textWidth = 0;
        // Each glyph width is rounded up before summing, so the total can exceed the exact text
        // width. Example: two glyphs of 7.2px give 16.
        for (int i = 0; i < length; i++)
            textWidth += (int) Math.ceil(widths[i]);
        return textWidth;
    }

    public void drawFrame() {
        if (texts == null)
            return;

        try {
            synchronized (holder) {
                // Only the strip from the text's left edge to the right side, from the text top
                // down, is locked and redrawn.
                clipRect.set((int) textX, (int) ((getHeight() - paint.getTextSize()) / 2), getWidth(), getHeight());
                canvas = holder.lockCanvas(clipRect);
                if(canvas != null) {
                    clearCanvas();
                    canvas.drawText(texts.get(textIndex), textX, (getHeight() + paint.getTextSize()) / 2, paint);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void clearCanvas() {
        // CLEAR wipes the locked area to transparent; the paint is then left in SRC mode for the
        // text.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    private void updateScroll() {
        if (texts == null)
            return;
        textX -= scrollSpeed;
        int textWidth = measureTextWidth(paint, texts.get(textIndex));
        Logger.debug("scratch", "logic getWidth:" + getWidth() + " getTextWidth:" + measureTextWidth(paint, texts.get(textIndex)));
        // The text counts as gone once its right end is 100px past the left edge. Example: a
        // 300px-wide text resets when textX drops below -400.
        if (textX < 0 - textWidth - 100) {
            textX = AppStateCache.getInstance().getScreenWidth();
            if (texts != null) {
                // Advances cyclically through the list; after the last text it wraps to index 0.
                if (textIndex < texts.size() - 1) {
                    textIndex++;
                } else {
                    textIndex = 0;
                }
                Logger.debug("scratch", "logic mStrIndex:" + textIndex + " textList.get(mStrIndex):" + texts.get(textIndex));
            }
            drawFrame();
            if (listener != null) {
                listener.onItemStopped(viewId);
            }
        } else if (textX < switchThreshold) {
            if (listener != null) {
                listener.onItemStarted(viewId);
            }
        }
    }

    public void setRunning(boolean r) {
        running = r;
        if (running) {
            int width = AppStateCache.getInstance().getScreenWidth();
            int textWidth = measureTextWidth(paint, texts.get(textIndex));
            Random random = new Random();
            // nextInt(1) is always 0, so the threshold is the screen width minus four thirds of
            // the text width. Example: screen 1080 and text 300 give 1080 - 300 - 100 = 680.
            switchThreshold = width - textWidth - (textWidth / 3 + random.nextInt(1) * DensityUtil.dpToPx(getContext(), 100));
        }
    }

    public void run() {
        // While running is false, the loop keeps spinning without drawing until running is set or
        // the thread stops.
        while (!Thread.currentThread().isInterrupted() && !stopRequested) {
            if (running) {
                drawFrame();
                updateScroll();
            }
        }
    }

    public interface MarqueeListener {
        public void onItemStopped(int viewId);

        public void onItemStarted(int viewId);
    }
}
