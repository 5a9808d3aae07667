/*
 * Text tab that draws a 2 dp bar in color_strong_1 along its bottom edge while checked. The bar
 * rectangle is created on the first draw that has a nonzero size and reused afterwards, and
 * setIsCheck redraws only when the state changes.
 */
package com.garrira.android.v2.app.other.ui.wideget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.DensityUtil;

public class MessageCenterHeaderItem extends TextView {
    private Paint indicatorPaint ;
    private Rect indicatorRect ;
    private int indicatorHeight ;
    private boolean checked ;

    public MessageCenterHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint() ;
    }

    public MessageCenterHeaderItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint() ;
    }

    private void initPaint() {
        indicatorHeight = DensityUtil.dp2px(2f);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(getResources().getColor(R.color.color_strong_1));
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorRect == null) {
            // A draw before layout has zero size, so creation waits for a later draw; once built,
            // the rectangle keeps the size from that draw.
            if (getWidth() > 0 && getHeight() > 0) {
                indicatorRect = new Rect(0,  this.getHeight() - indicatorHeight, this.getWidth() , getHeight()) ;
            }
        }

        if (checked && indicatorRect != null) {
            canvas.drawRect(indicatorRect, indicatorPaint);
        }
    }

    public void setIsCheck(boolean isCheck) {
        // Equal states return early, so repeated calls cause no extra redraws.
        if (this.checked != isCheck) {
            this.checked = isCheck ;
            this.invalidate();
        }
    }
}
