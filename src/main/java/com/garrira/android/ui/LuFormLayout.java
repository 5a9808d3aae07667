/*
 * A vertical form list that draws divider lines between its item rows and groups them into
 * sections separated by LuFormSection children. Rows come from XML children or from a BaseAdapter;
 * adapter changes rebuild all rows through a Handler after a 100 ms debounce. After the children
 * draw, dispatchDraw adds a top line over the first row, an indented divider under rows inside a
 * group, and a group-end line under the last row of each group. During layout each visible row
 * gets this view as its click listener, and clicks report the row's child index and an id.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.DensityUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class LuFormLayout extends LinearLayout implements View.OnClickListener {

    private int dividerColor;
    private int sectionDividerColor;
    private boolean groupDividerMargin;
    private boolean topLineEnabled;
    private boolean bottomLineEnabled;

    /**
     * Pixel inset read from group_divider_margin_dp; defaults to 0.
     */
    private int groupDividerMarginDp;
    private int dividerWidth = DensityUtil.dpToPx(0.5f);

    private Paint paint;

    public LuFormLayout(Context context) {
        this(context, null);
    }

    public LuFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LuFormLayout);
        dividerColor = arr.getColor(R.styleable.LuFormLayout_divider_color, 0xffd8e2e9);
        sectionDividerColor = arr.getColor(R.styleable.LuFormLayout_group_divider_color, 0xffd8e2e9);
        groupDividerMargin = arr.getBoolean(R.styleable.LuFormLayout_group_divider_margin_switch, false);
        groupDividerMarginDp = arr.getDimensionPixelSize(R.styleable.LuFormLayout_group_divider_margin_dp, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));

        topLineEnabled = arr.getBoolean(R.styleable.LuFormLayout_topline_enable, true);
        bottomLineEnabled = arr.getBoolean(R.styleable.LuFormLayout_bottomline_enable, true);

        arr.recycle();

        setOrientation(VERTICAL);
        paint = new Paint();
    }

    public void setDividerColor(int dividerColor) {
        if (this.dividerColor != dividerColor) {
            this.dividerColor = dividerColor;

            requestLayout();
        }
    }

    public void setDividerOfTopEndColor(int sectionDividerColor) {
        if (this.sectionDividerColor != sectionDividerColor) {
            this.sectionDividerColor = sectionDividerColor;
            requestLayout();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Lines are drawn after super so they sit on top of the children.
        super.dispatchDraw(canvas);

        // count covers only rows that get lines, so the top line goes over the first visible,
        // non-empty row that is not a section.
        int count = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                // Section children mark group boundaries and get no lines of their own;
                // zero-height rows are skipped too.
                if (v instanceof LuFormSection) {
                    continue;
                }

                if (v.getHeight() <= 0) {
                    continue;
                }
                if (count == 0) {
                    drawTopLine(canvas, v);
                }
                if(isGroupEnd(i)) {
                    drawBottomLine(canvas, v);
                } else {
                    drawDivider(canvas, v);
                }
                ++count;
            }
        }
    }

    /**
     * A row ends its group when the next visible child is a LuFormSection or no visible child
     * follows. A zero-height row still counts as the next child here, although it gets no line.
     * Example: children A, B, section, C give A a divider and both B and C a group-end line.
     */
    private boolean isGroupEnd(int i) {
        for(int j = i + 1; j < getChildCount(); ++j) {
            View v = getChildAt(j);
            if(v != null && v.getVisibility() == VISIBLE) {
                return (v instanceof LuFormSection);
            }
        }
        return true;
    }

    // 组内的分割线，左侧缩进item padding
    private void drawDivider(Canvas canvas, View v) {
        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerWidth);
        Rect rect = new Rect();
        // With the group margin switch on, the right end also stops 15dp short of the padded edge.
        // Right coordinates use the view's own width because the canvas is in local coordinates.
        rect.left = getPaddingLeft() + getItemPadding();
        rect.top = v.getBottom();

        if(groupDividerMargin) {
            rect.right = getRight() - getLeft() - getPaddingRight() - DensityUtil.dpToPx(getContext(), 15);
        } else {
            rect.right = getRight() - getLeft() - getPaddingRight();
        }
        canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
    }

    /**
     * Defaults to the luform_item_padding dimension; setItemPadding affects later draws only and
     * does not request a redraw.
     */
    private int itemPadding = getResources().getDimensionPixelOffset(R.dimen.luform_item_padding);

    public void setItemPadding(int padding) {
        itemPadding = padding;
    }

    private int getItemPadding() {
        return itemPadding;
    }

    // 组末的分割线，画在最后一个Item底部上方一个像素处
    private void drawBottomLine(Canvas canvas, View v) {
        if (bottomLineEnabled) {
            int color = dividerColor;
            // Colors are ARGB ints, so any color with alpha 0x80 or more is negative and fails
            // this test. Example: the default 0xffd8e2e9 is negative, so the group-end line uses
            // dividerColor.
            if(sectionDividerColor > 0) {
                color = sectionDividerColor;
            }

            paint.setColor(color);
            paint.setStrokeWidth(dividerWidth);
            Rect rect = new Rect();
            rect.top = v.getBottom() - 1;
            // With the margin switch on, the line is inset by groupDividerMarginDp on the left and
            // by 15dp on the right.
            if(groupDividerMargin) {
                rect.right = getRight() - getLeft() - getPaddingRight() - DensityUtil.dpToPx(getContext(), 15);
                rect.left = getPaddingLeft() + groupDividerMarginDp;
            } else {
                rect.right = getRight() - getLeft() - getPaddingRight();
                rect.left = getPaddingLeft();
            }
            canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
        }
    }

    // 第一个可见Item上方的分割线
    private void drawTopLine(Canvas canvas, View v) {
        if (topLineEnabled) {
            paint.setColor(sectionDividerColor);
            paint.setStrokeWidth(dividerWidth);
            Rect rect = new Rect();
            if(groupDividerMargin) {
                rect.left = getPaddingLeft() + groupDividerMarginDp;
                // Unlike the group-end line, the top line is inset by groupDividerMarginDp on both
                // sides.
                rect.right = getRight() - getLeft() - getPaddingRight() - groupDividerMarginDp;
            } else {
                rect.left = getPaddingLeft();
                rect.right = getRight() - getLeft() - getPaddingRight();
            }
            // Moves the stroke down by half its width so it lies inside the row; with integer
            // division, a 1px width adds 0.
            rect.top = v.getTop() + dividerWidth / 2;
            canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
        }
    }

    public interface OnItemClickListener2 {
        void onItemClick(LuFormLayout parent, View view, int position, long id);
    }

    private OnItemClickListener2 itemClickListener;

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        itemClickListener = listener;
    }


    private BaseAdapter adapter;

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * The old adapter stops notifying this view before the new one is registered; children are
     * removed at once and rebuilt after the debounce.
     */
    public void setAdapter(BaseAdapter ba) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = ba;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        removeAllViews();
        observer.onChanged();
    }

    private final static int REFRESH_MSG = 1;
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_MSG) {
                if (adapter != null && !adapter.isEmpty()) {
                    removeAllViews();
                    for (int i = 0; i < adapter.getCount(); ++i) {
                        // Each row is built fresh with no convertView; an empty or null adapter
                        // leaves the layout empty.
                        View v = adapter.getView(i, null, LuFormLayout.this);
                        addView(v);
                    }
                } else {
                    removeAllViews();
                }
            }
        }
    };

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Dropping the pending message first collapses a burst of changes into one rebuild 100
            // ms after the last change.
            refreshHandler.removeMessages(REFRESH_MSG);
            refreshHandler.sendEmptyMessageDelayed(REFRESH_MSG, 100);
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (itemClickListener != null) {
            int idx = -1;
            for (int i = 0; i < getChildCount(); ++i) {
                // The index counts every child, sections and hidden rows included, so it matches
                // adapter positions only when the adapter supplied all children.
                if (v == getChildAt(i)) {
                    idx = i;
                    break;
                }
            }
            if (idx < 0) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            long id = -1;

            if (adapter != null) {
                id = adapter.getItemId(idx);
            }

            // Falls back to the view's own id when there is no adapter or the adapter reports -1.
            if (id == -1) {
                id = v.getId();
            }

            itemClickListener.onItemClick(this, v, idx, id);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if (v == null) {
                continue;
            }
            if (v.getVisibility() != VISIBLE) {
                continue;
            }
            // AdapterView throws on setOnClickListener, so those children are skipped.
            if (v instanceof AdapterView<?>) {
                continue;
            }
            // Rows receive the click listener only during layout, so a listener set later applies
            // from the next layout pass.
            if (itemClickListener == null) {
                continue;
            }
            // setOnClickListener makes a view clickable, so the earlier state is restored to keep
            // non-clickable rows non-clickable.
            boolean clickable = v.isClickable();
            v.setOnClickListener(this);
            if (!clickable) {
                v.setClickable(false);
            }
        }
    }
}
