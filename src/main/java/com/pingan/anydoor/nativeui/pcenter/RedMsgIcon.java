package com.pingan.anydoor.nativeui.pcenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;

/**
 * The red badge of the panel's message icon: a red circle with the number of messages not shown
 * yet. Its size follows the left screen's scroll (setIconSize, setTextSize).
 */
public class RedMsgIcon extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxIconSize;
    private float iconSize;
    private float textSize;
    private int offsetX;
    private String text = "";

    public RedMsgIcon(Context context) {
        super(context);
        maxIconSize = JarResources.getResources() == null ? 48
                : JarResources.getResources().getDimension(R.dimen.rym_redmsgicon_max_size);
        iconSize = maxIconSize;
        textSize = getMaxTextSize();
        circlePaint.setColor(0xFFE53935);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getMaxIconSize() {
        return maxIconSize;
    }

    public float getMaxTextSize() {
        return maxIconSize / 2;
    }

    public void setIconSize(float size) {
        iconSize = size;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    /** Shows the count, moved right by offsetX (the personal centre's arc). */
    public void showMsg(int offsetX, String text) {
        this.offsetX = offsetX;
        this.text = text == null ? "" : text;
        invalidate();
    }

    /** A short bounce when new messages come. */
    public void playBounceAnim() {
        Animation bounce = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        bounce.setDuration(150);
        bounce.setRepeatCount(1);
        bounce.setRepeatMode(Animation.REVERSE);
        startAnimation(bounce);
    }

    /** The badge grows in when it first shows. */
    public void playRedMsgIconAnim() {
        Animation grow = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(300);
        startAnimation(grow);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f + offsetX;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, iconSize / 2, circlePaint);
        textPaint.setTextSize(textSize);
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
