/*
 * Draws a Fresco drawee image clipped to a circle with a hairline border, optionally darkened by a
 * translucent circular mask, and with a small colored status dot in the top-right corner.
 * setStatus and setNeedMask store state and invalidate, and onDraw reads that state on the next
 * pass.
 */
package com.garrira.android.v2.app.myaccount.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrira.android.util.helper.DensityUtil;

public class StatusHeaderView extends SimpleDraweeView {
    /**
     * Reused every frame and reset in onDraw, avoiding allocation while drawing.
     */
    Path clipPath = new Path();
    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int status;
    private boolean needMask = false;
    /**
     * Badge radius in pixels; both badge circles are centred one radius in from the top and right
     * edges, so the badge touches both edges.
     */
    private float badgeRadius = DensityUtil.dpToPx(6.0F);

    public StatusHeaderView(Context context) {
        this(context, null);
    }

    public StatusHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public StatusHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private Paint maskPaint;
    private Paint badgePaint;
    private Paint dotPaint;

    private void initPaints() {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.parseColor("#4D2D3740"));
        badgePaint = new Paint();
        badgePaint.setColor(Color.WHITE);
        badgePaint.setAntiAlias(true);
        dotPaint = new Paint();
        dotPaint.setColor(Color.parseColor("#fc7946"));
        dotPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Width 0 gives a hairline stroke, one pixel wide regardless of canvas scale.
        borderPaint.setStrokeWidth(0);
        borderPaint.setColor(0xffd8e2e9);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // clip the image to a circle and draw its border
        final int save = canvas.getSaveCount();
        canvas.save();
        clipPath.reset();
        // Radius is half the width and the centre is the view centre, so the circle is inscribed
        // exactly only when the view is square.
        clipPath.addCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.drawPath(clipPath, borderPaint);
        // Restoring to the saved count undoes the clip, so the mask and badge below are not
        // confined to the circle and the badge can extend past it.
        canvas.restoreToCount(save);
        if (needMask) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, maskPaint);
        }
        // status badge in the top right corner
        if (status > 0) {
            canvas.drawCircle(getWidth() - badgeRadius, badgeRadius, badgeRadius, badgePaint);
            // A white disc with a colored disc at 0.8 of its radius on top leaves a white ring
            // around the dot.
            canvas.drawCircle(getWidth() - badgeRadius, badgeRadius, badgeRadius * 0.8f, dotPaint);
        }
    }

    public void setStatus(int status) {
        this.status = status;
        // Only 1, 2 and 3 change the dot color; any other positive value keeps the color last set,
        // which starts equal to the status 3 color.
        switch (status) {
            case 1:
                dotPaint.setColor(Color.parseColor("#5eb87b"));
                break;
            case 2:
                dotPaint.setColor(Color.parseColor("#9dacb6"));
                break;
            case 3:
                dotPaint.setColor(Color.parseColor("#fc7946"));
                break;
        }
        invalidate();
    }

    public void setNeedMask(boolean needMask) {
        this.needMask = needMask;
        invalidate();
    }

}
