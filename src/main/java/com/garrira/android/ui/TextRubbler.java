/*
 * A scratch-card view: a TextView whose onDraw lays an off-screen ARGB bitmap, the cover, over the
 * text, and the user erases the cover with a finger. Callers give the view exact layout-param
 * sizes, then call initScratch. It fills the cover with a drawable, draws centered text lines onto
 * it and prepares a round erasing stroke; setFormergroundColor paints a solid cover instead. Each
 * finger lift snapshots the cover and scans it on a background thread. Once enough pixels are
 * fully transparent, scratching stops, onDraw clears the rest of the cover, and the listener is
 * told on the main thread.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.image.ImageDisplayer;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TextRubbler extends TextView {

    public interface ScratchListener {
        void onScratchComplete();
    }

    /**
     * The cover, created lazily by whichever setter or initScratch runs first, at the layout-param
     * width and height; these must be positive pixel sizes, because createBitmap rejects the
     * negative MATCH_PARENT and WRAP_CONTENT values.
     */
    private Bitmap scratchBitmap;
    private Canvas bitmapCanvas;
    private Paint erasePaint;
    private Path scratchPath;
    private ScratchListener scratchListener;
    private Bitmap foregroundBitmap;

    public TextRubbler(Context context) {
        super(context);
    }

    public TextRubbler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextRubbler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * volatile because the scan thread clears it while the UI thread reads it in onDraw and
     * onTouchEvent.
     */
    private volatile boolean scratchMode = false;
    /**
     * Guards only the handoff of scanSnapshot between touchUp on the UI thread and the scan
     * thread.
     */
    private final Object scanLock = new Object();
    private Bitmap scanSnapshot;
    private float lastX;
    private float lastY;
    /**
     * Minimum movement in pixels, on either axis, before a move event extends the scratch path.
     */
    private static float moveTolerance = 1f;
    /**
     * The value is compared with an integer percent using >. On a 10000-pixel view, 2050 erased
     * pixels gives 20 and does not complete; 2100 gives 21 and does.
     */
    private static float completePercent = 20f;// 刮超过20%后，中奖奖项显示

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmapCanvas != null) {
            if (this.scratchMode) {
                if (this.erasePaint != null) {
                    // Drawing the live path on every frame erases it progressively while the
                    // finger is still down; touchUp commits the finished path once more before
                    // resetting it.
                    bitmapCanvas.drawPath(this.scratchPath, erasePaint);
                }

                if (this.scratchBitmap != null) {
                    canvas.drawBitmap(this.scratchBitmap, 0, 0, null);
                }
            } else {
                // DST_OUT with an opaque paint removes whatever lies under the rect. Outside
                // scratch mode the whole layout-param area of the cover is therefore cleared, and
                // the text below shows through.
                Paint clearPaint = new Paint();
                clearPaint.setColor(Color.BLACK);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                clearPaint.setStyle(Paint.Style.FILL);
                Rect coverRect = new Rect(0, 0, this.getLayoutParams().width,
                        this.getLayoutParams().height);
                bitmapCanvas.drawRect(coverRect, clearPaint);

                if (this.scratchBitmap != null) {
                    canvas.drawBitmap(this.scratchBitmap, 0, 0, null);
                }
            }
        }
    }

    public void setScratchListener(ScratchListener listener) {
        this.scratchListener = listener;
    }

    /**
     * An id of 0 means no image, and nothing happens. Otherwise the previous foreground is
     * recycled, and the new one is decoded at the view size and stretched over the whole cover.
     */
    public void setFormergroundRes(int formergroundRes) {
        if (formergroundRes != 0) {
            int width = getLayoutParams().width;
            int height = getLayoutParams().height;
            if (bitmapCanvas == null) {
                scratchBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(this.scratchBitmap);
            }
            if (foregroundBitmap != null) {
                foregroundBitmap.recycle();
                foregroundBitmap = null;
            }
            foregroundBitmap = ImageDisplayer.decodeResource(formergroundRes, width, height);

            bitmapCanvas.drawBitmap(foregroundBitmap, null, new RectF(0, 0, width, height), null);
        }
    }

    /**设置刮奖层颜色*/
    public void setFormergroundColor(int color) {

        if (bitmapCanvas == null) {
            scratchBitmap = Bitmap.createBitmap(getLayoutParams().width,
                    getLayoutParams().height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(this.scratchBitmap);
        }
        // Fills the entire cover, painting over any image or text already drawn on it.
        bitmapCanvas.drawColor(color);
    }

    /**
     * Sums per-character widths, each rounded up. Widths 10.2 and 10.2 give 11 + 11 = 22, so the
     * result can exceed the paint's own measured width; null or empty text gives 0.
     */
    private int measureTextWidth(Paint paint, String text) {
        int textWidth = 0;
        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            paint.getTextWidths(text, widths);
            for (int j = 0; j < len; j++) {
                textWidth += (int) Math.ceil(widths[j]);
            }
        }
        return textWidth;
    }

    public void drawLines(List<String> labels, List<Integer> textSizes, List<String> textColors) {
        if (bitmapCanvas == null) {
            scratchBitmap = Bitmap.createBitmap(getLayoutParams().width,
                    getLayoutParams().height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(this.scratchBitmap);
        }

        int cnt = labels.size();
        int cntWidth = getLayoutParams().width;
        // The first line's baseline sits 50 dp below the top of the cover.
        int topY = DensityUtil.dip2px(getContext(), 50);

        int startX = 0;
        List<Integer> lineCnts = new ArrayList<Integer>();
        Paint paint = new Paint();
        int lineCntWidth = 0;
        // first pass: measure the width of every line so each one can be centered
        for (int i = 0; i < cnt; i++) {
            String treasureLabel = labels.get(i);
            int size = textSizes.get(i);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(size);
            // A label starting with a newline closes the running line width and starts measuring
            // the next line from the text after the newline.
            if (treasureLabel.startsWith("\n")) {
                lineCnts.add(lineCntWidth);
                String other = treasureLabel.substring(treasureLabel.indexOf("\n")
                        + "\n".length());
                if (other.startsWith("@lumi")) {
                    lineCntWidth = measureTextWidth(paint, CouponTextUtils.getPointsName());
                } else {
                    lineCntWidth = measureTextWidth(paint, other);
                }
            } else if (treasureLabel.startsWith("@lumi")) {
                lineCntWidth = measureTextWidth(paint, CouponTextUtils.getPointsName());
            } else {
                lineCntWidth += measureTextWidth(paint, treasureLabel);
            }
            // The last label closes the final line, so lineCnts holds one width per line. For
            // example, ["Win ", "10", "\npts"] gives [w("Win ")+w("10"), w("pts")].
            if (i == cnt - 1) {
                lineCnts.add(lineCntWidth);
            }
        }

        int line = 0;
        for (int i = 0; i < cnt; i++) {
            String treasureLabel = labels.get(i);
            String color = textColors.get(i);
            int size = textSizes.get(i);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            int startColor = Color.parseColor(color);
            paint.setColor(startColor);
            paint.setTextSize(size);
            if (i == 0) {
                // Centers each line. With a 300-pixel cover and a 180-pixel line, startX = (300 -
                // 180) / 2 = 60.
                startX = (cntWidth - lineCnts.get(line)) / 2;
                line = 0;
            } else if (treasureLabel.startsWith("\n")) {
                treasureLabel = treasureLabel
                        .substring(treasureLabel.indexOf("\n") + "\n".length());
                line++;
                startX = (cntWidth - lineCnts.get(line)) / 2;
                int sizeBu = textSizes.get(i - 1);
                // The baseline moves down by the previous label's text size plus half the current
                // one's; sizes 40 then 30 move it by 40 + 15 = 55.
                topY += sizeBu + textSizes.get(i) / 2;
            }

            if (treasureLabel.startsWith("@lumi")) {
                bitmapCanvas.drawText(CouponTextUtils.getPointsName(), startX, topY, paint);
                startX += measureTextWidth(paint, CouponTextUtils.getPointsName());
            } else {
                bitmapCanvas.drawText(treasureLabel, startX, topY, paint);
                startX += measureTextWidth(paint, treasureLabel);
            }
        }
    }

    /**
     * qualifyingRtes is the drawable id passed to setFormergroundRes, where 0 skips the image. The
     * image is drawn before the text so the text lies on top. With scratchEnabled false, the next
     * onDraw clears the cover entirely. The erasing stroke is 50 pixels wide with round caps and
     * joins.
     */
    public void initScratch(int qualifyingRtes, List<String> labels, List<Integer> textSizes, List<String> textColors, boolean scratchEnabled) {
        if (bitmapCanvas == null) {
            scratchBitmap = Bitmap.createBitmap(getLayoutParams().width,
                    getLayoutParams().height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(scratchBitmap);
        }
        setFormergroundRes(qualifyingRtes);
        drawLines(labels, textSizes, textColors);

        this.scratchMode = scratchEnabled;

        erasePaint = new Paint();
        erasePaint.setColor(Color.BLACK);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeWidth(50.0f);
        scratchPath = new Path();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scratchMode) {
            // Keeps the parent from taking over the gesture while the user scratches.
            getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchDown(event.getX(), event.getY());
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    touchMove(event.getX(), event.getY());
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    touchUp(event.getX(), event.getY());
                    invalidate();
                    break;
                }
                default:
                    break;
            }
        }

        // Returns true even when not scratching, so the view consumes every touch sequence it
        // receives.
        return true;
    }

    private void touchDown(float x, float y) {
        this.scratchPath.reset();
        this.scratchPath.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - this.lastX);
        float dy = Math.abs(y - this.lastY);
        if ((dx >= moveTolerance) || (dy >= moveTolerance)) {
            // Uses the previous point as the control and the midpoint as the end, which smooths
            // the stroke between sampled points.
            this.scratchPath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0F,
                    (y + this.lastY) / 2.0F);
            this.lastX = x;
            this.lastY = y;
        }
    }

    private void touchUp(float x, float y) {
        this.scratchPath.lineTo(x, y);
        // Commits the stroke to the cover before the path is reset, so the erased area persists.
        bitmapCanvas.drawPath(this.scratchPath, this.erasePaint);
        this.scratchPath.reset();
        // The full pixel scan runs off the UI thread on a copy of the cover taken here; a new
        // thread starts on each finger lift.
        Bitmap snapshot = scratchBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // A snapshot that no scan thread has taken yet is recycled and replaced, so a scan always
        // reads the newest cover.
        synchronized (scanLock) {
            if (scanSnapshot != null) {
                scanSnapshot.recycle();
            }
            scanSnapshot = snapshot;
        }
        new Thread(this.completionChecker).start();
    }

    // counts the erased (fully transparent) pixels and reports completion once enough is scratched
    private Runnable completionChecker = new Runnable() {

        @Override
        public synchronized void run() {
            Bitmap snapshot;
            synchronized (scanLock) {
                snapshot = scanSnapshot;
                scanSnapshot = null;
            }
            if (snapshot == null) {
                return;
            }
            // If an earlier scan already completed, scratchMode is false and the snapshot is only
            // recycled.
            if (scratchMode) {
                int width = getWidth();
                int height = getHeight();
                float all = width * height;
                float hit = 0;
                Bitmap bitmap = snapshot;
                int pixels[] = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                for (int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        // Reads pixels in row-major order: column i of row j is at i + j * width.
                        int index = (i + (j * width));
                        if (pixels != null) {
                            if (index < pixels.length) {
                                int point = pixels[index];
                                // Only fully transparent pixels count, which is what DST_OUT
                                // leaves; partly erased anti-aliased edge pixels do not.
                                if (point == 0) {
                                    hit++;
                                }
                            }
                        }

                    }
                }
                if (hit > 0 && all > 0) {
                    int percent = (int) (hit * 100 / all);
                    if (percent > completePercent) {
                        // Clearing scratchMode makes onDraw clear the whole cover. postInvalidate
                        // is used because this runs off the UI thread.
                        scratchMode = false;
                        postInvalidate();
                        // The listener is posted to the main looper so callers can touch views in
                        // onScratchComplete.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (scratchListener != null) {
                                    scratchListener.onScratchComplete();
                                }
                            }

                        });
                    }
                }
            }
            // The scan thread that took the snapshot is the one that recycles it.
            snapshot.recycle();
        }
    };

    /**
     * Recycles both bitmaps and drops the references to them; bitmapCanvas keeps its reference.
     */
    public void release() {
        if (scratchBitmap != null) {
            scratchBitmap.recycle();
            scratchBitmap = null;
        }
        if (foregroundBitmap != null) {
            foregroundBitmap.recycle();
            foregroundBitmap = null;
        }
    }
}
