/*
 * Static helpers that decode resource images, scale bitmaps, render a drawable or a view into a
 * new bitmap, and mask a bitmap with a rounded rectangle. Several methods catch OutOfMemoryError,
 * request a collection, and return null instead of throwing, so callers must check for null.
 * Scaling is skipped when a factor is within EPSILON of zero, as tested by isZero. The
 * height-based helpers derive one uniform factor from a target height.
 */
package com.pingan.anydoor.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.common.db.AnydoorDbHelper;

import java.util.Locale;

/**
 * 图片加载、缩放工具类
 */
public final class BitmapUtils2 {

    /**
     * Tolerance for isZero: any float whose absolute value is at most 0.00001 counts as zero, so a
     * factor such as 0.000005 is treated as no scaling.
     */
    private static final float EPSILON = 0.00001f;

    /**
     * Gets the Drawable as a Bitmap
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        try {
            // Drawables that are not fully opaque get ARGB_8888 so alpha is kept; only opaque ones
            // use the cheaper RGB_565. Only OutOfMemoryError is caught, so a drawable without an
            // intrinsic size (reported as -1, as for plain colors) makes createBitmap throw out of
            // this method.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, otherwise the drawable paints into whatever bounds
            // it had before.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        } catch (OutOfMemoryError e) {
            // On allocation failure the bitmap stays null and that null is returned.
            System.gc();
        }
        return bitmap;
    }

    private static Drawable getDrawableFromResource(Resources resources, int resourceId) {
        BitmapDrawable resDrawable = null;
        try {
            // If decoding runs out of memory, resDrawable stays null and null is returned rather
            // than a drawable wrapping nothing.
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(resources, resourceId);
            resDrawable = new BitmapDrawable(resources, bitmap);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return resDrawable;
    }

    public static Bitmap loadBitmapResource(Resources resources, int resourceId) {
        Bitmap bitmap = null;
        try {
            // Returns null when decoding runs out of memory.
            bitmap = NBSBitmapFactoryInstrumentation.decodeResource(resources, resourceId);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return bitmap;
    }

    /**
     * Creates a scaled copy of the bitmap with the provided scale factors
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {

        Bitmap scaledBitmap = bitmap;
        // A null bitmap or a zero or near-zero factor returns the input unchanged, so the result
        // may be the same object as the argument. Example: a 200x100 bitmap with factors 0.5 and
        // 0.5 becomes 100x50.
        if (bitmap != null && !isZero(scaleX) && !isZero(scaleY)) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            try {
                // filter=true enables bilinear filtering, so downscaled output is smoother.
                scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                System.gc();
                // Running out of memory gives null, unlike the unchanged-input paths above, so
                // callers must handle both outcomes.
                scaledBitmap = null;
            }
        }
        return scaledBitmap;
    }

    /**
     * Decodes a resource and rescales it so its height equals dippedHeight, with the same factor
     * on both axes so the aspect ratio is kept. A zero height only logs and keeps the decoded
     * size.
     */
    private static Bitmap loadScaledResourceBitmap(Resources resources, int resourceId, float dippedHeight) {
        Bitmap bitmap = AnydoorDbHelper.VoiceTable.decodeBitmapResource(resources, resourceId);
        if (isZero(dippedHeight)) {
            HFLogger.e("pluginList", "豆子的高度: " + dippedHeight);
        } else {
            // Example: a 60 px tall bitmap with dippedHeight 30 gets factor 0.5 on both axes. The
            // decoded bitmap must be non-null here because its height is read.
            bitmap = AnydoorDbHelper.VoiceTable.scaleBitmap(bitmap, dippedHeight / bitmap.getHeight(), dippedHeight / bitmap.getHeight());
        }

        return bitmap;

    }

    /**
     * Applies the same height-based factor to an existing bitmap, which must be non-null unless
     * dippedHeight is zero. For a zero height the argument is returned as is.
     */
    public static Bitmap scaleBitmapToHeight(Bitmap bitmap, float dippedHeight) {
        if (isZero(dippedHeight)) {
            HFLogger.e("pluginList", "豆子的高度: " + dippedHeight);
        } else {
            bitmap = AnydoorDbHelper.VoiceTable.scaleBitmap(bitmap, dippedHeight / bitmap.getHeight(), dippedHeight / bitmap.getHeight());
        }
        return bitmap;
    }

    private static int getRymResourceId(Context context, String resType, String resName) {
        int id = -1;
        if (context != null && context.getResources() != null) {
            ApplicationInfo ai = context.getApplicationInfo();
            // Looks up a resource named rym_ plus the lower-cased name in the app's own package.
            // Returns -1 when there is no context or no resources; getIdentifier itself yields 0
            // when no such resource exists. resName must not be null. Example: type drawable and
            // name Close look up rym_close.
            id = context.getResources().getIdentifier("rym_" + resName.toLowerCase(Locale.CHINA), resType, ai.packageName);
        }
        return id;
    }

    /**
     * 剪切成圆角
     *
     * @param srcWidth  图片绘制区域宽
     * @param srcHeight 图片绘制区域高
     * @param x         输出图片宽
     * @param y         输出图片高
     * @param src       源图片
     * @param radius    圆角半径
     * @param bgColor   圆角矩形的填充色
     * @return Bitmap
     */
    public static Bitmap createRoundedBitmap(int srcWidth, int srcHeight, int x, int y, Bitmap src, float radius, int bgColor) {
        Drawable drawable = new BitmapDrawable(src);
        // The output always has the requested x by y size. The source is drawn only over srcWidth
        // by srcHeight from the top-left, so bgColor shows wherever that area is smaller than the
        // output.
        Bitmap output = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF rectF = new RectF(0, 0, x, y);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);

        // The filled rounded rectangle is the destination shape; its cut-off corners stay
        // transparent in the ARGB_8888 output.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_ATOP keeps source pixels only where the destination is already opaque, which clips
        // the image to the rounded rectangle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        drawable.setBounds(0, 0, srcWidth, srcHeight);

        // 保存图层，saveFlags 使用 Canvas.ALL_SAVE_FLAG
        canvas.saveLayer(rectF, paint, Canvas.ALL_SAVE_FLAG);

        drawable.draw(canvas);

        // 恢复图层，xfermode 将离屏缓冲的位图与圆角矩形合成
        canvas.restore();

        return output;
    }

    /**
     * capture the view as bitmap.<br>
     * The scale factors and the background color are not applied.
     */
    public static Bitmap captureView(View view, int width, int height,
                                     float scaleX, float scaleY, int backgroundColor) {
        Bitmap bitmap = null;
        // Returns null for a null view or a zero width or height. The view draws at its current
        // layout, so it should already be measured and laid out; content beyond width by height is
        // cut off.
        if (view != null && width != 0 && height != 0) {
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-0.0f, -0.0f);
            view.draw(canvas);
        }
        return bitmap;

    }

    /**
     * True when value lies within plus or minus EPSILON, inclusive; used instead of exact float
     * equality.
     */
    public static boolean isZero(float value) {
        return Math.abs(value) <= EPSILON;
    }
}
