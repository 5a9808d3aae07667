/*
 * Animates two line paths one step per frame: each draw moves the left end 8px right and the right
 * end 8px left, then invalidates to draw again until the target is reached, when it snaps both
 * ends and fires a one-shot end callback.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class LineMoveView extends View {

    private Path leftPath = new Path();
    private Path rightPath = new Path();
    private static Paint linePaint = new Paint();

    private int width;
    private int offset;

    private int leftX, rightX, lineY, centerX;

    public LineMoveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The target is centerX + width/2 + offset; if one more 8px step would reach or pass it,
        // both ends snap instead. Example: leftX 16 and target 20 give 24, not below 20, so leftX
        // becomes 20.
        if (leftX + 8 < centerX + width / 2 + offset) {
            leftX += 8;
            rightX -= 8;
        } else {
            leftX = centerX + width / 2 + offset;
            rightX = width / 2 - centerX + offset;
        }

        leftPath.lineTo(leftX, lineY);
        rightPath.lineTo(rightX, lineY);

        canvas.drawPath(leftPath, linePaint);
        canvas.drawPath(rightPath, linePaint);

        // Redraws continue until leftX equals the target; the listener is then cleared so it fires
        // only once.
        if (leftX != centerX + width / 2 + offset) {
            invalidate();
        } else {
            if (endListener != null) {
                endListener.onEnd();
                endListener = null;
            }
        }

    }

    public interface OnEndListener {

        void onEnd();
    }

    private OnEndListener endListener;
}
