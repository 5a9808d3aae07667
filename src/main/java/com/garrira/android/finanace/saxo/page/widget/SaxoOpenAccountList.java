/*
 * Lays out one vertical row per adapter item, shows or hides each row from its item's visibility,
 * and remembers the last visible index; after the children draw, it adds hairline dividers.
 * setAdapter builds the rows, refreshVisibility reapplies visibility to existing rows, and
 * scheduleRefresh defers that work to a posted runnable guarded by a pending flag. Drawing,
 * refreshing and lookup by id all pair child i with item i.
 */
package com.garrira.android.finanace.saxo.page.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.garrira.android.finanace.saxo.page.item.SaxoItemAdapter;

public class SaxoOpenAccountList extends LinearLayout {

    private SaxoItemAdapter adapter;

    /**
     * Index of the last item found visible by setAdapter or refreshVisibility; it bounds the
     * divider pass, and at -1 no dividers are drawn.
     */
    private int activeIndex = -1;
    private float density = 1.0f;

    /**
     * 15 dp, turned into pixels in initView; the left inset of bottom lines between ordinary rows.
     */
    private float indent = 15;
    private boolean refreshPending = false;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    public SaxoOpenAccountList(Context context) {
        super(context);
        initView(context);
    }

    public SaxoOpenAccountList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SaxoOpenAccountList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SaxoOpenAccountList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        setWillNotDraw(false);

        setOrientation(VERTICAL);

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        density = metrics.density;

        paint.setStyle(Paint.Style.FILL);

        indent *= density;

        paint.setStrokeWidth(0.48f * density);
        paint.setColor(0xffd8e2e9);
    }

    public void setAdapter(SaxoItemAdapter itemAdapter) {
        adapter = itemAdapter;

        removeAllViewsInLayout();
        int count = (adapter == null)? 0: adapter.getCount();

        for (int i = 0; i < count; ++i) {
            // A null view is not added, which shifts every later child one position away from its
            // item.
            View view = adapter.getView(i, null, this);

            if (view != null) {
                if (adapter.getItem(i).isVisible()) {
                    activeIndex = i;
                    view.setVisibility(VISIBLE);
                } else {
                    view.setVisibility(GONE);
                }

                addView(view);
            }
        }
    }

    public SaxoItemAdapter getAdapter() {
        return adapter;
    }

    public void refreshVisibility() {
        int count = (adapter == null)? 0: adapter.getCount();
        int childs = getChildCount();

        // Only positions that have both a child and an item are updated; others are left alone.
        int size = Math.min(childs, count);
        for (int i = 0; i < size; ++i) {
            View view = getChildAt(i);
            if (adapter.getItem(i).isVisible()) {
                activeIndex = i;
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(GONE);
            }
        }

        refreshPending = false;
    }

    public void scheduleRefresh() {
        refreshPending = true;

        // Calls made before the runnable runs each post another runnable; the first to run
        // refreshes and clears the flag, so the rest do nothing, and a direct refreshVisibility
        // call in between cancels them the same way.
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshPending) {
                    refreshVisibility();
                }
            }
        });
    }

    /**
     * Draws divider lines between the visible rows up to the last visible item:
     * a top line over the first one and an indented or full bottom line under each.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int count = (adapter == null)? 0: adapter.getCount();
        int childs = getChildCount();

        int limit = Math.min(childs, count);

        // Rows after the last visible item are never examined; with activeIndex at -1 the limit is
        // 0 and nothing is drawn.
        limit = Math.min(limit, activeIndex + 1);

        int firstVisible = -1;

        int baseIndex = 0;
        if (limit > 0) {
            // Starts at the first visible item, or at limit when none is visible, which skips the
            // loop.
            baseIndex = findActiveIndex(adapter, baseIndex, limit, limit);
        }

        float radius = paint.getStrokeWidth() * 0.5f;
        for (int i = baseIndex; i < limit; ) {
            View view = getChildAt(i);
            // The row's own visibility is checked here, while nextVisible comes from the adapter;
            // when they disagree, as before a scheduled refresh runs, the loop just steps one row
            // forward.
            if (view.getVisibility() == VISIBLE) {
                float left = view.getLeft();
                float top = view.getTop();
                float right = view.getRight();
                float bottom = view.getBottom();

                if (firstVisible == -1) {
                    firstVisible = i;
                }

                // Falls back to activeIndex when no later item is visible, so for the last visible
                // row nextVisible equals i and the loop ends below. Example: visible items 0, 2
                // and 3 with activeIndex 3 walk i = 0, 2, 3 and stop.
                int nextVisible = findActiveIndex(adapter, i + 1, limit, activeIndex);

                if (firstVisible == i) {
                    float firstTop = top + radius;
                    canvas.drawLine(left, firstTop, right, firstTop, paint);
                }

                float lineY = bottom;
                if (i == activeIndex) {
                    // Lifting the last line by half the stroke keeps the whole stroke inside the
                    // last row.
                    lineY -= radius;
                }

                if (adapter.getItem(i).hasFullDivider()) {
                    canvas.drawLine(left, lineY, right, lineY, paint);
                } else {
                    // An ordinary row gets a full-width line when it is the last one, or when the
                    // next visible row has a full divider or is in group 6; otherwise the line
                    // starts indent pixels in.
                    if (i == activeIndex
                            || adapter.getItem(nextVisible).hasFullDivider()
                            || adapter.getItem(nextVisible).isInGroup(6)) {

                        if (i == activeIndex && adapter.getItem(i).isInGroup(6)) {
                            // the last visible item of group 6 gets no bottom line
                        }
                        else {
                            canvas.drawLine(left, lineY, right, lineY, paint);
                        }
                    } else {
                        canvas.drawLine(left + indent, lineY, right, lineY, paint);
                    }
                }

                if (nextVisible == i) break;
                i = nextVisible;
            } else {
                ++i;
            }
        }
    }

    private int findActiveIndex(SaxoItemAdapter adapter, int nextIndex, int limit, int def) {

        int nextVisible = def;
        for (int i = nextIndex; i < limit; ++i) {
            if (adapter.getItem(i).isVisible()) {
                nextVisible = i;
                break;
            }
        }

        return nextVisible;
    }

    /**
     * Returns the first row whose item id matches, or null when none matches or no adapter is set.
     */
    public View findChildByItemId(int itemId) {
        int count = (adapter == null)? 0: adapter.getCount();
        int childs = getChildCount();

        int limit = Math.min(count, childs);
        for (int i = 0; i < limit; ++i) {
            int id = adapter.getItem(i).getItemId();

            if (id == itemId) {
                return getChildAt(i);
            }
        }

        return null;
    }
}
