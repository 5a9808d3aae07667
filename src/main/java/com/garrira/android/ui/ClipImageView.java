/*
 * Shows an image that is scaled and moved by a single matrix, which touch gestures edit, and then
 * cuts a snapshot out of the view. Each touch event goes first to the scale detector, which
 * applies pinches, and then to the drag code, which applies one-finger moves. getClippedBitmap
 * renders the view as it stands and cuts out the centred clip rectangle.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image under a ClipView frame: a drag moves it, a pinch scales it, and getClippedBitmap returns
 * the part inside the centred clip rectangle set by setClipSize (SecurityAvatarPreviewFragment).
 */
public class ClipImageView extends ImageView {
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private int clipWidth;
    private int clipHeight;
    private float lastX;
    private float lastY;

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type, setImageMatrix has no effect on drawing.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales around the focus point, so the spot between the fingers stays put.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    public void setClipSize(int width, int height) {
        clipWidth = width;
        clipHeight = height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Only one-finger moves pan, so a pinch does not also drag the image.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(imageMatrix);
        }
        // Updated on every event, the down included, so the first move is measured from where the
        // finger landed.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** The view as drawn, cut to the clip rectangle centred in it (the whole view when larger). */
    public Bitmap getClippedBitmap() {
        // At least 1 pixel each way, since createBitmap rejects a zero size, which the view has
        // before layout.
        Bitmap whole = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(whole));
        int width = Math.min(clipWidth > 0 ? clipWidth : whole.getWidth(), whole.getWidth());
        int height = Math.min(clipHeight > 0 ? clipHeight : whole.getHeight(), whole.getHeight());
        // Example: a 1080x1920 view with an 800x800 clip is cut from x 140, y 560.
        return Bitmap.createBitmap(whole, (whole.getWidth() - width) / 2, (whole.getHeight() - height) / 2, width, height);
    }
}
