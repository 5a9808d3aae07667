/*
 * A LinearLayout that draws top and bottom border lines over its content through a lazily created
 * BorderHelper. The constructors read the line options from XML attributes into the helper and
 * refresh its paints. onDraw then hands the canvas to the helper on every frame. Code can reach
 * the same helper through getHolder or obtainHolder to change the lines after inflation.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garrira.android.component.R;

public class LinearLayoutWithLine extends LinearLayout {

    private BorderHelper lineHolder;

    public LinearLayoutWithLine(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public LinearLayoutWithLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);

    }

    public LinearLayoutWithLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // ViewGroups skip onDraw by default; clearing that flag is what lets the borders be drawn.
        setWillNotDraw(false);
        obtainHolder();
        // Without XML attributes the helper keeps its own defaults. With them, missing values fall
        // back to both lines shown, zero margins, color_weak_1 and a BorderHelper.dividerHeight
        // thickness.
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutWithLine);

            lineHolder.showTop = arr.getBoolean(R.styleable.LinearLayoutWithLine_ll_need_top_line, true);
            lineHolder.topStart = arr.getDimensionPixelOffset(R.styleable.LinearLayoutWithLine_ll_top_left_margin, 0);
            lineHolder.topEnd = arr.getDimensionPixelOffset(R.styleable.LinearLayoutWithLine_ll_top_right_margin, 0);
            lineHolder.topColor = arr.getColor(R.styleable.LinearLayoutWithLine_ll_top_line_color,
                    getResources().getColor(R.color.color_weak_1));
            lineHolder.topWidth = arr.getDimensionPixelOffset(R.styleable.LinearLayoutWithLine_ll_top_line_height, BorderHelper.dividerHeight);

            lineHolder.showBottom = arr.getBoolean(R.styleable.LinearLayoutWithLine_ll_need_bottom_line, true);
            lineHolder.bottomStart = arr.getDimensionPixelOffset(R.styleable.LinearLayoutWithLine_ll_bottom_left_margin, 0);
            lineHolder.bottomEnd = arr.getDimensionPixelOffset(R.styleable.LinearLayoutWithLine_ll_bottom_right_margin, 0);
            lineHolder.bottomColor = arr.getColor(R.styleable.LinearLayoutWithLine_ll_bottom_line_color,
                    getResources().getColor(R.color.color_weak_1));
            lineHolder.bottomWidth = arr.getDimensionPixelOffset(R.styleable.LinearLayoutWithLine_ll_bottom_line_height, BorderHelper.dividerHeight);

            arr.recycle();
        }

        // Runs after all fields are set so the paints pick up the colors and widths just read.
        lineHolder.updatePaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        lineHolder.drawBorders(canvas, this);
    }

    public BorderHelper getHolder() {
        return obtainHolder();
    }

    public BorderHelper obtainHolder() {
        // Created once and reused, so both accessors and onDraw share the same helper.
        if (lineHolder == null) {
            lineHolder = new BorderHelper(this);
        }
        return lineHolder;
    }
}
