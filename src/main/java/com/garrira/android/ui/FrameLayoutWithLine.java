/*
 * A FrameLayout that hands its border drawing to a BorderHelper. The constructors fill the
 * helper's top and bottom line settings from XML attributes and call updatePaints once every value
 * is set. onDraw then passes the canvas and this view to drawBorders after FrameLayout's own
 * drawing, so child views are drawn over the lines. The helper stays reachable through getHolder,
 * so callers can change its settings later.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garrira.android.component.R;

/**
 * 帧布局，在顶部和底部画线
 */
public class FrameLayoutWithLine extends FrameLayout {

    private BorderHelper holder;

    public FrameLayoutWithLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public FrameLayoutWithLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // Without this a FrameLayout skips onDraw and no borders appear.
        setWillNotDraw(false);
        // The helper must exist before the attribute block writes into its fields.
        ensureHolder();
        // With no attributes, the helper keeps whatever defaults BorderHelper gives it. With
        // attributes, each line is on unless XML turns it off.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FrameLayoutWithLine);
            holder.showTop = a.getBoolean(R.styleable.FrameLayoutWithLine_fl_need_top_line, true);
            holder.topStart = a.getDimensionPixelOffset(R.styleable.FrameLayoutWithLine_fl_top_left_margin, 0);
            holder.topEnd = a.getDimensionPixelOffset(R.styleable.FrameLayoutWithLine_fl_top_right_margin, 0);
            holder.topColor = a.getColor(R.styleable.FrameLayoutWithLine_fl_top_line_color, getResources().getColor(R.color.color_weak_1));
            // getDimensionPixelOffset truncates rather than rounds: a dimension of 1.5 px becomes
            // 1.
            holder.topWidth = a.getDimensionPixelOffset(R.styleable.FrameLayoutWithLine_fl_top_line_height, BorderHelper.dividerHeight);
            holder.showBottom = a.getBoolean(R.styleable.FrameLayoutWithLine_fl_need_bottom_line, true);
            holder.bottomStart = a.getDimensionPixelOffset(R.styleable.FrameLayoutWithLine_fl_bottom_left_margin, 0);
            holder.bottomEnd = a.getDimensionPixelOffset(R.styleable.FrameLayoutWithLine_fl_bottom_right_margin, 0);
            holder.bottomColor = a.getColor(R.styleable.FrameLayoutWithLine_fl_bottom_line_color, getResources().getColor(R.color.color_weak_1));
            holder.bottomWidth = a.getDimensionPixelOffset(R.styleable.FrameLayoutWithLine_fl_bottom_line_height, BorderHelper.dividerHeight);
            a.recycle();
        }
        // Runs after every color and width has been assigned, whether or not attributes were
        // present.
        holder.updatePaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        holder.drawBorders(canvas, this);
    }

    public BorderHelper getHolder() {
        return holder;
    }

    /**
     * Creates the helper lazily the first time and returns that same instance on every later call.
     */
    public BorderHelper ensureHolder() {
        if (holder == null) {
            holder = new BorderHelper(this);
        }
        return holder;
    }
}
