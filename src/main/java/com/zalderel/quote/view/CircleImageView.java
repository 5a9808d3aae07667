/*
 * Draws its image cut to an oval, then strokes a circular border on top. onDraw draws the normal
 * image into an offscreen layer and draws a mask bitmap over it with DST_IN, so only pixels under
 * the mask's oval remain; it then restores the layer and adds the border. Border color and width
 * come from the CircularImage attributes when built from XML. setUseDefaultStyle(true) skips all
 * of this and draws as a plain ImageView. The mask is cached and rebuilt only when the view's size
 * changes.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalderel.quote.R;

/**
 * 圆形图片加边框
 */
public class CircleImageView extends ImageView {

    /**
     * DST_IN keeps the image's pixels only where the mask is opaque, scaled by the mask's alpha.
     */
    private static final Xfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    // 掩图
    private Bitmap maskBitmap;
    // 画笔
    private Paint paint;
    /**
     * Read as a pixel offset from the kwl_border_width attribute; 1 px when the attribute is
     * absent.
     */
    private int borderWidth = 1;// 边框宽度
    private int borderColor = Color.parseColor("#f3343445");// 边框颜色
    private boolean useDefaultStyle = false;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.CircularImage);
        borderColor = ta.getColor(R.styleable.CircularImage_kwl_border_color,
                borderColor);
        borderWidth = ta.getDimensionPixelOffset(
                R.styleable.CircularImage_kwl_border_width, borderWidth);
        ta.recycle();
    }

    public void setUseDefaultStyle(boolean flag) {
        this.useDefaultStyle = flag;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (useDefaultStyle) {
            super.onDraw(canvas);
        } else {
            Drawable drawable = getDrawable();
            // Null and nine-patch drawables draw nothing at all, not even the border.
            if (drawable == null || drawable instanceof NinePatchDrawable) {
                return;
            }
            if (paint == null) {
                paint = new Paint();
                paint.setFilterBitmap(false);
                paint.setAntiAlias(true);
                paint.setXfermode(maskXfermode);
            }
            int drawableWidth = getWidth();
            int drawableHeight = getHeight();
            // The layer keeps the DST_IN mask acting on the image alone, not on whatever was drawn
            // beneath the view.
            int sc = canvas.saveLayer(0, 0, drawableWidth, drawableHeight,
                    null, Canvas.ALL_SAVE_FLAG);

            super.onDraw(canvas);

            // The mask is built at the drawn size and reused until that size changes.
            if (maskBitmap == null || maskBitmap.isRecycled()
                    || maskBitmap.getWidth() != drawableWidth
                    || maskBitmap.getHeight() != drawableHeight) {
                maskBitmap = createMaskBitmap(drawableWidth, drawableHeight);
            }

            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            canvas.restoreToCount(sc);

            drawBorder(canvas, drawableWidth, drawableHeight);
        }
    }

    /**
     * 绘制边框
     */
    private void drawBorder(Canvas canvas, int drawableWidth,
                            int drawableHeight) {
        // A zero width draws no border, and the mask then uses no inset.
        if (borderWidth == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);

        // The center is half the width and height, but the radius uses the width only; e.g. 100 px
        // wide with a 2 px border gives radius 48, and the stroke, centered on that circle, covers
        // 47 to 49.
        canvas.drawCircle(drawableWidth >> 1, drawableHeight >> 1,
                (drawableWidth >> 1) - borderWidth, paint);
    }

    /**
     * 创建掩图
     */
    public Bitmap createMaskBitmap(int maskWidth, int maskHeight) {
        Bitmap maskBitmap = Bitmap.createBitmap(maskWidth, maskHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint();
        // The oval is inset by the border width on every side; e.g. a 100x100 mask with a 2 px
        // border gets an oval from 2 to 98.
        int margin = borderWidth == 0 ? 0 : borderWidth;
        // A default Paint fills opaque black, so the oval is fully opaque and all outside it stays
        // transparent.
        canvas.drawOval(new RectF(margin, margin, maskWidth - margin,
                maskHeight - margin), paint);
        return maskBitmap;
    }
}
