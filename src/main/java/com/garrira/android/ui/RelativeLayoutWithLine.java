/*
 * A RelativeLayout that draws optional lines along its top and bottom edges through a
 * BorderHelper. Every constructor runs initAttributes, which creates the helper, copies any XML
 * attributes into it and then builds its paints. onDraw hands the canvas to the helper after the
 * normal drawing.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garrira.android.component.R;

public class RelativeLayoutWithLine extends RelativeLayout{

    /**
     * Created once by initHolder and kept for the life of the view.
     */
    private BorderHelper holder;
    public RelativeLayoutWithLine(Context context) {
        super(context);
        // Without attributes the helper keeps its own defaults, and only its paints are built.
        initAttributes(context, null);
    }

    public RelativeLayoutWithLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RelativeLayoutWithLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    // deliver attribute values to the holder object
    private void initAttributes(Context context, AttributeSet attrs) {

        // enable onDraw() callback
        setWillNotDraw (false);

        // initialize the holder
        initHolder();

        // try to extract attribute values
        if (attrs != null) {
            // When attributes are given, both lines default to shown, with zero margins, the
            // color_weak_1 color and BorderHelper.dividerHeight as thickness. The paints are built
            // only after these fields are set, so they pick up the new values.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutWithLine);
            holder.showTop = a.getBoolean(R.styleable.RelativeLayoutWithLine_rl_need_top_line, true);
            holder.topStart = a.getDimensionPixelOffset(R.styleable.RelativeLayoutWithLine_rl_top_left_margin, 0);
            holder.topEnd = a.getDimensionPixelOffset(R.styleable.RelativeLayoutWithLine_rl_top_right_margin, 0);
            holder.topColor = a.getColor(R.styleable.RelativeLayoutWithLine_rl_top_line_color, getResources().getColor(R.color.color_weak_1));
            holder.topWidth = a.getDimensionPixelOffset(R.styleable.RelativeLayoutWithLine_rl_top_line_height, BorderHelper.dividerHeight);
            holder.showBottom = a.getBoolean(R.styleable.RelativeLayoutWithLine_rl_need_bottom_line, true);
            holder.bottomStart = a.getDimensionPixelOffset(R.styleable.RelativeLayoutWithLine_rl_bottom_left_margin, 0);
            holder.bottomEnd = a.getDimensionPixelOffset(R.styleable.RelativeLayoutWithLine_rl_bottom_right_margin, 0);
            holder.bottomColor = a.getColor(R.styleable.RelativeLayoutWithLine_rl_bottom_line_color, getResources().getColor(R.color.color_weak_1));
            holder.bottomWidth = a.getDimensionPixelOffset(R.styleable.RelativeLayoutWithLine_rl_bottom_line_height, BorderHelper.dividerHeight);
            // Returned to the system only after every attribute has been read, since the values
            // come from this array.
            a.recycle();
        }
        // build paint objects
        holder.updatePaints();
    }

    @Override
    protected void onDraw(Canvas canvas){
        // The borders are drawn after the base drawing, so they appear on top of the background.
        super.onDraw(canvas);
        // delegate to holder
        holder.drawBorders(canvas, this);
    }

    // accessors
    public BorderHelper getHolder() {
        return holder;
    }

    /**
     * Safe to call more than once: it makes the helper only while the field is null and otherwise
     * returns the same instance.
     */
    public BorderHelper initHolder() {
        if (holder == null) {
            this.holder = new BorderHelper(this);
        }
        return holder;
    }
}
