/*
 * Draws a fixed crop frame over an image. init sizes a rectangle from the screen metrics and the
 * requested aspect ratio, then writes its four sides into the Edge constants. onDraw reads those
 * sides back to darken everything outside the frame and outline it, and getImageBounds passes the
 * same sides, as ints, to PhotoViewAttacher. Edge is reached through its class, so the coordinates
 * are shared state: whichever overlay ran init last sets them for every reader.
 */
package com.pingan.anydoor.nativeui.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.pingan.anydoor.module.crop.imagecrop.cropoverlay.edge.Edge;
import com.pingan.anydoor.module.crop.imagecrop.cropoverlay.utils.PaintUtil;
import com.pingan.anydoor.module.crop.imagecrop.photoview.PhotoViewAttacher;

public final class CropOverlayView extends View implements
        PhotoViewAttacher.IGetImageBounds {

    private static final double PANEL_WIDTH_DP = 188.5;
    private static final int DEFAULT_SIZE_DP = 64;
    private static final double PANEL_HEIGHT_DP = 188.5;
    private static final float CORNER_RADIUS_DP = 0f;
    private static final int DEFAULT_MARGIN_DP = 50;
    private static final int MIN_SIZE_DP = 64;
    private final Context mContext;
    private Paint borderPaint;
    private Paint guidelinePaint;
    /**
     * Starts in dp and is overwritten with pixels by init, so init must run exactly once per
     * instance.
     */
    private int margin = DEFAULT_MARGIN_DP;
    private int aspectRatioX;
    private int aspectRatioY;
    private static String TAG = CropOverlayView.class.getSimpleName();

    /**
     * Converts pixels to dp and rounds half up for positive values: 101 px at density 2 gives 51.
     */
    private static int divideRounded(float density, double value) {
        return (int) (value / density + 0.5);
    }

    /**
     * Converts dp to pixels the same way: 252.5 dp at density 2 gives 505.
     */
    private static int multiplyRounded(float density, double value) {
        return (int) (density * value + 0.5);
    }

    private CropOverlayView(Context context) {
        super(context);
        init(context);
        mContext = context;
    }

    public CropOverlayView(Context context, int ratioX, int ratioY) {
        super(context);
        mContext = context;
        aspectRatioX = ratioX;
        aspectRatioY = ratioY;
        // The software layer lets onDraw's clipPath with DIFFERENCE work on releases whose
        // hardware canvas cannot clip to a path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // 宽高
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // 确保屏幕正常
        if (width > height) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        margin = multiplyRounded(density, margin);
        // spacing is the longest side the frame can have: the short screen side minus one margin
        // on each side.
        int spacing = width - margin * 2;
        // 裁剪框中心的纵坐标
        int centerY = height - multiplyRounded(density, 252.5) - spacing / 2;

        int left;
        int top;
        int right;
        int bottom;

        // Example at density 2 on a 1080x1920 screen: margin 100, spacing 880, centerY
        // 1920-505-440 = 975. A ratio of at least 1 keeps the full width and shortens the height,
        // so 4:3 gives left 100, right 980, top 645 and bottom 1305. An aspectRatioY of 0 with a
        // positive X makes the ratio infinite, which takes this branch and gives top equal to
        // bottom.
        float ratio = ((float) aspectRatioX) / ((float) aspectRatioY);
        if (ratio >= 1) {
            left = margin;
            right = left + spacing;

            top = centerY - (int) (spacing * 0.5 / ratio);
            bottom = centerY + (int) (spacing * 0.5 / ratio);
        } else {
            // A ratio below 1 keeps the full height and narrows the width around the screen
            // center, so 3:4 gives top 535, bottom 1415, left 210 and right 870.
            top = centerY - (int) (spacing * 0.5);
            bottom = centerY + (int) (spacing * 0.5);

            left = (int) (spacing * (1.0 - ratio) / 2.0) + margin;
            right = (int) (spacing * ratio) + left;
        }

        borderPaint = PaintUtil.newBorderPaint(context);
        guidelinePaint = PaintUtil.newGuidelinePaint();
        // onDraw and getImageBounds read these static values, never local fields.
        Edge.TOP.setCoordinate(top);
        Edge.BOTTOM.setCoordinate(bottom);
        Edge.LEFT.setCoordinate(left);
        Edge.RIGHT.setCoordinate(right);
        new Rect(left, top, right, bottom);
    }

    /**
     * Splits the frame into thirds with two vertical and two horizontal lines. It uses Edge's
     * width and height, so the lines follow the current coordinates.
     */
    private void drawGuidelines(Canvas canvas) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        float oneThirdCropWidth = Edge.getWidth() / 3;
        float x1 = (left + oneThirdCropWidth);
        canvas.drawLine(x1, top, x1, bottom, guidelinePaint);
        float x2 = (right - oneThirdCropWidth);
        canvas.drawLine(x2, top, x2, bottom, guidelinePaint);
        float oneThirdCropHeight = Edge.getHeight() / 3;
        float y1 = (top + oneThirdCropHeight);
        canvas.drawLine(left, y1, right, y1, guidelinePaint);
        float y2 = (bottom - oneThirdCropHeight);
        canvas.drawLine(left, y2, right, y2, guidelinePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a radius of 0 dp the rounded rectangle has square corners.
        float cornerRadius =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS_DP, mContext.getResources()
                        .getDisplayMetrics
                        ());
        RectF rectF = new RectF(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(),
                Edge.BOTTOM
                        .getCoordinate());
        Path path = new Path();
        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        // Clipping out the frame limits the 180-alpha black fill to the area around it, so the
        // frame itself stays undimmed. restore then lets the border draw across the frame's edge.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawARGB(180, 0, 0, 0);
        canvas.restore();
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, borderPaint);
    }

    @Override
    public Rect getImageBounds() {
        // Each float is truncated toward zero, so a side at 645.9 is reported as 645.
        return new Rect((int) Edge.LEFT.getCoordinate(), (int) Edge.TOP.getCoordinate(),
                (int) Edge.RIGHT.getCoordinate(), (int) Edge.BOTTOM.getCoordinate());
    }
}
