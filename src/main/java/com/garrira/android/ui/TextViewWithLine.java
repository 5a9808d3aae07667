/*
 * A TextView that draws thin divider lines along its top and bottom edges, each with its own left
 * and right insets. Every constructor creates a BorderHelper holder and, when XML attributes are
 * present, fills its flags, insets, colors and widths from them, defaulting to both lines shown in
 * color_weak_1. onDraw then paints the lines over the text with the holder's paints, which
 * updatePaints() builds. Callers can change the holder through getHolder or ensureHolder.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.DensityUtil;

public class TextViewWithLine extends TextView {

    private BorderHelper holder;
    /**
     * Height in pixels of the top line drawn in onDraw, 0.5 dp converted once for the class.
     */
    private static final int lineHeight = DensityUtil.dp2px(0.5f);

    public TextViewWithLine(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public TextViewWithLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public TextViewWithLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // The holder must exist before the attributes are read into it; ensureHolder creates it
        // only once.
        ensureHolder();
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.TextViewWithLine);
            holder.showTop = array.getBoolean(
                    R.styleable.TextViewWithLine_tv_need_top_line, true);
            holder.topStart = array.getDimensionPixelOffset(
                    R.styleable.TextViewWithLine_tv_top_left_margin, 0);
            holder.topEnd = array.getDimensionPixelOffset(
                    R.styleable.TextViewWithLine_tv_top_right_margin, 0);
            holder.topColor = array.getColor(
                    R.styleable.TextViewWithLine_tv_top_line_color, getResources().getColor(R.color.color_weak_1));
            holder.topWidth = array.getDimensionPixelOffset(
                    R.styleable.TextViewWithLine_tv_top_line_height,
                    BorderHelper.dividerHeight);
            holder.showBottom = array.getBoolean(
                    R.styleable.TextViewWithLine_tv_need_bottom_line, true);
            holder.bottomStart = array.getDimensionPixelOffset(
                    R.styleable.TextViewWithLine_tv_bottom_left_margin, 0);
            holder.bottomEnd = array.getDimensionPixelOffset(
                    R.styleable.TextViewWithLine_tv_bottom_right_margin, 0);
            holder.bottomColor = array.getColor(
                    R.styleable.TextViewWithLine_tv_bottom_line_color, getResources().getColor(R.color.color_weak_1));
            holder.bottomWidth = array.getDimensionPixelOffset(
                    R.styleable.TextViewWithLine_tv_bottom_line_height,
                    BorderHelper.dividerHeight);
            array.recycle();
        }
        // Runs on every path, including the code-only constructor, so the paints exist before the
        // first onDraw.
        holder.updatePaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (holder.showTop) {
            // The line runs from topStart to the width minus topEnd; with width 400 and topEnd 16,
            // it ends at x = 384.
            canvas.drawRect(holder.topStart, 0, getWidth() - holder.topEnd, lineHeight,
                    holder.topPaint);
        }
        if (holder.showBottom) {
            // The bottom line covers the last pixel row and is exactly 1 pixel high.
            canvas.drawRect(holder.bottomStart, getHeight() - 1, getWidth()
                            - holder.bottomEnd, getHeight(), holder.bottomPaint
            );
        }
    }

    public BorderHelper getHolder() {
        return holder;
    }

    /**
     * Creates the holder lazily on first call and returns the same instance afterwards.
     */
    public BorderHelper ensureHolder() {
        if (holder == null) {
            holder = new BorderHelper(this);
        }
        return holder;
    }
}
