/*
 * Base view that limits drawing to its padded area and can keep an off-screen bitmap of that area.
 * Size and padding changes recompute paintRegion, rebuild the bitmap when cache mode is on, then
 * call onRegionChanged. Attaching builds the bitmap if cache mode is on; detaching recycles it and
 * cancels this view's animations by a tag made from class name and hash code. onDraw draws the
 * bitmap at the region's corner and then calls the subclass drawContent in view coordinates, while
 * refreshCache calls drawContent on the bitmap with the region moved to the origin.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.garrira.android.common.component.BitFlags;

public abstract class PaintView extends View implements Animation2.AnimationListener {

    /**
     * Holds the bitmap copy of paintRegion; it is sized to the region, not the whole view, so it
     * is drawn at the region's top-left.
     */
    private Bitmap cacheBitmap = null;
    private Canvas cacheCanvas = null;
    /**
     * Cache mode flag. When true, size changes rebuild the bitmap and onAttachedToWindow recreates
     * it.
     */
    private boolean cacheEnabled = false;

    private int animDuration = 350;

    private Interpolator interpolator = null;

    private final Rect paintRegion = new Rect(); // 要绘制的内容
    /**
     * Scratch rectangle reused on every draw so onDraw and refreshCache allocate nothing; its
     * content is only valid during one drawContent call.
     */
    private final Rect drawRegion = new Rect(); // 要绘制的区域

    protected final BitFlags flag = BitFlags.obtain(0);

    protected final Paint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.FILTER_BITMAP_FLAG
            | TextPaint.DITHER_FLAG); // anti aliasing, bitmap filtering, dithering
    protected final RectF bounds = new RectF();
    protected final PointF point = new PointF();

    /**
     * Field initializers run after the View constructor, so getContext() is already set here.
     */
    protected float density = getContext().getResources().getDisplayMetrics().density;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width of 0.75 dp, e.g. density 2.0 gives 1.5 px.
        paint.setStrokeWidth(density * .75f);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    public final void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    public int getAnimDuration() {
        return animDuration;
    }

    /**
     * Every animation gets the same tag as animateTo and onDetachedFromWindow build, so all three
     * address the same group for this instance.
     */
    protected Animation2 createAnimation(int id, float start, float end, int duration) {
        return Animation2.obtain(id, start, end, duration, this)
                .setInterpolator(interpolator).setTag(getClass().getSimpleName() + "_" + this.hashCode());
    }

    protected Animation2 create(int id, float start, float end, int duration) {
        return createAnimation(id, start, end, duration);
    }

    /**
     * The caller's flag is inverted before it is passed on.
     */
    public final void animateTo(int id, boolean reverseIfCanceled) {
        final String tag = getClass().getSimpleName() + "_" + this.hashCode();
        Animation2.animateTo(tag, id, !reverseIfCanceled);
    }

    protected void onRegionChanged(final Rect newRegion, final Rect oldRegion) {
    }

    protected void onAttachedChanged(boolean attached) {
    }

    protected Rect getPaintRegion() {
        return paintRegion;
    }

    /**
     * Enabling with a known region builds the bitmap and fills it at once without invalidating;
     * disabling only recycles the bitmap.
     */
    public void setCacheModel(boolean model) {
        if (cacheEnabled != model) {
            cacheEnabled = model;

            if (model) {
                if (paintRegion != null && !paintRegion.isEmpty()) {
                    createCache(paintRegion, false);
                    refreshCache(false, false);
                }
            } else {
                notifyChanged();
            }
        }
    }

    /**
     * Reports whether cache mode is on; the bitmap itself is not touched.
     */
    public boolean clear() {
        return cacheEnabled;
    }

    /**
     * True only while a bitmap exists and has not been recycled, i.e. when it can be drawn.
     */
    protected boolean getSize() {
        return cacheBitmap != null && !cacheBitmap.isRecycled();
    }

    /**
     * Adds the region's top-left offset when fromView is true and subtracts it otherwise, only
     * while cache mode is on or a bitmap exists. With left 16, top 8: (10, 10) gives (26, 18) or
     * (-6, 2). The returned PointF is a shared field, overwritten by the next call.
     */
    public PointF mapPoint(float x, float y, boolean fromView) {
        point.set(x, y);
        if (cacheEnabled || cacheBitmap != null) {
            if (fromView) {
                point.offset(paintRegion.left, paintRegion.top);
            } else {
                point.offset(-paintRegion.left, -paintRegion.top);
            }
        }
        return point;
    }

    public float mapX(float x, boolean fromView) {
        if (cacheEnabled || cacheBitmap != null) {
            if (fromView) {
                x += paintRegion.left;
            } else {
                x -= paintRegion.left;
            }
        }
        return x;
    }

    public float mapY(float y, boolean fromView) {
        if (cacheEnabled || cacheBitmap != null) {
            if (fromView) {
                y += paintRegion.top;
            } else {
                y -= paintRegion.top;
            }
        }
        return y;
    }

    @Override
    final protected void onDraw(Canvas canvas) {
        // An empty region (zero width or height, or no size yet) skips both the bitmap and
        // drawContent.
        if (getVisibility() == View.VISIBLE && !paintRegion.isEmpty()) {
            final int x = paintRegion.left;
            final int y = paintRegion.top;
            // The bitmap goes down first so whatever drawContent draws directly lands on top of
            // it.
            if (getSize()) {
                canvas.drawBitmap(cacheBitmap, x, y, paint);
            }
            drawRegion.set(x, y, paintRegion.right, paintRegion.bottom);
            drawContent(canvas, drawRegion, false);
        }
    }

    /**
     * Draws into the bitmap with a region at (0, 0) of the same size, since the bitmap's origin is
     * the region's top-left. forceClear erases to transparent first so old pixels do not show
     * through.
     */
    protected void refreshCache(boolean forceInvalidate, boolean forceClear) {
        if (cacheCanvas != null && getSize()) {
            if (forceClear) cacheBitmap.eraseColor(Color.TRANSPARENT);
            drawRegion.set(0, 0, paintRegion.width(), paintRegion.height());
            drawContent(cacheCanvas, drawRegion, true);
        }

        if (forceInvalidate) invalidate();
    }

    /**
     * Acts only when cache mode is off. With useCache it forces a bitmap into existence; a new
     * bitmap is filled at once, an existing one is refilled only when forceInvalidate is set and
     * then erased first. Without useCache it recycles any bitmap. Returns whether a bitmap was
     * created or released.
     */
    protected boolean prepareCache(final boolean useCache, final boolean forceInvalidate) {
        boolean reset = false;
        if (!cacheEnabled) {
            if (useCache) {
                reset = createCache(paintRegion, true);
                if (forceInvalidate || reset) {
                    refreshCache(false, !reset);
                }
            } else {
                reset = notifyChanged();
            }
        }
        return reset;
    }

    @Override
    final public void setPadding(int left, int top, int right, int bottom) {
        final int oldLeft = getPaddingLeft();
        final int oldRight = getPaddingRight();
        final int oldTop = getPaddingTop();
        final int oldBottom = getPaddingBottom();

        // Padding is compared before super.setPadding stores it, and the region uses the current
        // width and height; an empty region is left for onSizeChanged to fill.
        if (paintRegion != null && !paintRegion.isEmpty()
                && (oldLeft != left || oldRight != right || oldTop != top || oldBottom != bottom)) {
            final Rect old = new Rect(paintRegion);
            paintRegion.set(left, top, getWidth() - right, getHeight() - bottom);
            updateRegion(old);
        }

        super.setPadding(left, top, right, bottom);
    }

    @Override
    final protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero width or height empties the region without calling updateRegion or touching the
        // bitmap.
        if (w == 0 || h == 0) {
            paintRegion.setEmpty();
        } else {
            final Rect old = new Rect(paintRegion);

            final int left = getPaddingLeft();
            final int right = getPaddingRight();
            final int top = getPaddingTop();
            final int bottom = getPaddingBottom();

            paintRegion.set(left, top,
                    w - right, h - bottom);

            // A different hash code is taken as a change of region; only then is the bitmap
            // rebuilt and the hook called.
            if (paintRegion.hashCode() != old.hashCode()) updateRegion(old);
        }
    }

    private void updateRegion(final Rect old) {
        // The old bitmap has the old size, so it is recycled before a new one is made; the
        // subclass hook runs after the rebuild.
        if (cacheEnabled) {
            notifyChanged();
            createCache(paintRegion, false);
        }

        onRegionChanged(paintRegion, old);
    }

    private boolean createCache(final Rect size, final boolean force) {

        boolean resetCache = false;
        // Builds a bitmap only when forced or cache mode is on, no usable bitmap exists, and the
        // size is non-empty; returns true just when it made one.
        if ((force || cacheEnabled) && (cacheBitmap == null || cacheBitmap.isRecycled())
                && !size.isEmpty()) {
            // ARGB_4444 keeps an alpha channel at two bytes per pixel.
            Bitmap.Config config = Bitmap.Config.ARGB_4444;
            cacheBitmap = Bitmap.createBitmap(size.width(), size.height(), config);
            cacheCanvas = new Canvas(cacheBitmap);
            resetCache = true;
        }

        return resetCache;
    }

    /**
     * 释放
     */
    private boolean notifyChanged() {
        boolean oldCache = false;
        // With a bitmap present it is recycled and dropped and true is returned; with none, only
        // the canvas reference is cleared and false is returned.
        if (cacheBitmap != null) {
            if (!cacheBitmap.isRecycled()) {
                cacheBitmap.recycle();
            }
            cacheBitmap = null;
            oldCache = true;
        } else {
            cacheCanvas = null;
        }

        return oldCache;
    }

    @Override
    final protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // force is false, so a bitmap is made here only in cache mode.
        createCache(paintRegion, false);
        onAttachedChanged(true);
    }

    @Override
    final protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onAttachedChanged(false);
        notifyChanged();
        // Built the same way as the tag in createAnimation, so this cancels the animations created
        // by this instance.
        Animation2.cancelByTag(getClass().getSimpleName() + "_" + this.hashCode(), true);
    }

    /** Hands each frame on to the hook that the subclass overrides. */
    @Override
    public void onAnimationUpdate(int animId, Animation2 animation) {
        onAnimationChanged(animId, animation);
    }

    /**
     * The chain runs onAnimationChanged, onStateChanged, onAnimationEvent, applyGestures; an
     * override that does not call super stops the later links, and applyGestures does nothing by
     * default.
     */
    public void onAnimationChanged(int animId, Animation2 animation) {
        onStateChanged(animId, animation);
    }

    public void onStateChanged(int animId, Animation2 animation) {
        onAnimationEvent(animId, animation);
    }

    protected void onAnimationEvent(int animId, Animation2 animation) {
        applyGestures(animId, animation);
    }

    public void applyGestures(int animId, Animation2 animation) {
    }

    public BitFlags getFlag() {
        return flag;
    }

    // Implements
    protected abstract void drawContent(final Canvas canvas, final Rect region, boolean fromCache);
}
