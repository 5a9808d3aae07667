/*
 * Keeps a TextView's text within the view's width by lowering its pixel text size whenever the
 * text or the width changes. Construction records a starting size and a 5 dp floor; each fit
 * starts again from that starting size on a private Paint, so a shorter text gets the full size
 * back, then applies the chosen size in pixels.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.zenvatix.lib.utils.ResourceUtil;

public class AutoTextSizeView extends TextView {


    private Context context;

    public AutoTextSizeView(Context context) {
        super(context);
        this.context = context;
        initTextSize();
    }

    public AutoTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initTextSize();
    }

    private float minTextSize;
    private float maxTextSize;
    private Paint paint;
    private float textSize;
    private float minTextSizePx;

    private void initTextSize() {
        minTextSizePx = ResourceUtil.dp2px(context, 5);
        maxTextSize = ResourceUtil.dp2px(context, 20);
        paint = new Paint();
        // A copy of the view's paint lets the loop try sizes without changing the paint the view
        // draws with.
        paint.set(getPaint());
        textSize = getTextSize();
        // A starting size at or below the 5 dp floor would leave no room to shrink, so 20 dp is
        // used instead.
        if (textSize <= minTextSizePx) {
            textSize = maxTextSize;
        }
        minTextSize = minTextSizePx;
    }

    // Shrinks the text size step by step until the text fits into the available width
    private void fitTextToWidth(String text, int viewWidth) {
        if (viewWidth <= 0)
            return;
        int adjustWidth = viewWidth - this.getPaddingLeft() - this.getPaddingRight();
        float curTextSize = textSize;
        paint.setTextSize(textSize);
        // Each pass lowers the size by 1 px and measures again; e.g. from 40 px with a 10 px
        // floor, a too-wide text tries 39, 38 and so on, stopping at the first size that fits or
        // at the floor.
        while (curTextSize > minTextSize && paint.measureText(text) > adjustWidth) {
            curTextSize -= 1;
            if (curTextSize <= minTextSize) {
                curTextSize = minTextSize;
                break;
            }
            paint.setTextSize(curTextSize);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, curTextSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before layout getWidth() is 0, so the fit returns early and onSizeChanged does it once a
        // width is known.
        fitTextToWidth(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only width changes matter, since the fit depends only on width.
        if (w != oldw)
            fitTextToWidth(getText().toString(), w);
    }

    public float getMinTextSize(){
        return minTextSize;
    }

}
