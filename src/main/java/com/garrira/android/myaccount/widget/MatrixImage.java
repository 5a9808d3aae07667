/*
 * Shows one Drawable inside the paint region supplied by the PaintView base class, fitting it to
 * the region's width and centring it vertically. Setting an image goes through updateDrawable,
 * which records the intrinsic size and, once a region exists, fits it with updateRegion; a region
 * change refits the same way. drawContent then shifts the canvas to the region and applies the
 * shared matrix, which updateRegion resets and setScale and centerMatrix add to.
 */
package com.garrira.android.myaccount.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.garrira.android.common.widget.PaintView;

public class MatrixImage extends PaintView {

    private Drawable drawable = null;
    /**
     * -1 in both intrinsic sizes means no drawable. Drawing and refitting are skipped unless both
     * sizes are positive.
     */
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;

    private Matrix matrix = new Matrix();

    public MatrixImage(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setImageResource(int resId) {
        // 0 is not a valid resource id, so it is ignored rather than clearing the current image.
        if (resId != 0) {
            Resources resources = getContext().getResources();
            Drawable d = resources.getDrawable(resId);
            if (d != null) {
                setImageDrawable(d);
            }
        }
    }

    public void setImageDrawable(Drawable drawable) {
        // Passing the same drawable again does nothing. A relayout is requested only when the
        // intrinsic size changes, while a redraw always follows.
        if (this.drawable != drawable) {
            int oldWidth = intrinsicWidth;
            int oldHeight = intrinsicHeight;
            updateDrawable(drawable);
            if (oldWidth != intrinsicWidth || oldHeight != intrinsicHeight) {
                requestLayout();
            }
            invalidate();
        }
    }

    private void updateDrawable(Drawable d) {
        // The old drawable loses its callback and its scheduled frames, so it no longer
        // invalidates or animates this view.
        if (drawable != null) {
            drawable.setCallback(null);
            unscheduleDrawable(drawable);
        }
        drawable = d;
        if (d == null) {
            intrinsicHeight = -1;
            intrinsicWidth = -1;
        } else {
            d.setCallback(this);
            if (d.isStateful()) {
                d.setState(getDrawableState());
            }

            d.setVisible(getVisibility() == VISIBLE, true);

            intrinsicWidth = d.getIntrinsicWidth();
            intrinsicHeight = d.getIntrinsicHeight();

            if (!getPaintRegion().isEmpty()) {
                updateRegion(getPaintRegion());
            }
        }
    }

    @Override
    protected void onRegionChanged(Rect oldRegion, Rect newRegion) {
        if (drawable != null && intrinsicWidth > 0 && intrinsicHeight > 0) {
            updateRegion(oldRegion);
        }
    }

    private void updateRegion(Rect region) {
        bounds.set(region);
        matrix.reset();
        // This is the height the drawable would have at the region's full width. For a 300x300
        // region and a 100x50 drawable it is 150, which is below 300, so 75 is cut from the top
        // and from the bottom and setScale gets 300/150 = 2.
        float height = bounds.width() * intrinsicHeight / intrinsicWidth;
        if (height < bounds.height()) {
            float delta = (bounds.height() - height) / 2;
            bounds.top += delta;
            bounds.bottom -= delta;
            drawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            setScale(region.height() / bounds.height());
        } else {
            drawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        }
    }

    @Override
    protected void drawContent(Canvas canvas, Rect region, boolean useNodeMatrixOnly) {
        if (drawable != null && intrinsicWidth > 0 && intrinsicHeight > 0) {
            int saveCount = canvas.getSaveCount();
            canvas.save();
            canvas.translate(region.left, region.top);
            canvas.concat(matrix);
            drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    public void setScale(float scale) {
        // postScale builds on whatever the matrix already holds. updateRegion resets the matrix
        // first, so its call starts from identity.
        matrix.postScale(scale, scale);
        centerMatrix(true, true);
        invalidate();
    }

    public void centerMatrix(boolean altCenterX, boolean altCenterY) {
        Rect rect = drawable.getBounds();
        bounds.set(rect);
        // Mapping the drawable bounds through the matrix gives where they land after scaling. The
        // translation then moves that mapped centre back onto the unscaled centre, on each axis
        // only when its flag is set.
        matrix.mapRect(bounds);
        float y = altCenterY ? rect.centerY() - bounds.centerY() : 0;
        float x = altCenterX ? rect.centerX() - bounds.centerX() : 0;
        matrix.postTranslate(x, y);
        invalidate();
    }
}
