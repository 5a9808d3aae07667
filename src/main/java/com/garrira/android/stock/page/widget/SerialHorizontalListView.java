/*
 * Horizontally scrolling row that puts one view per BaseAdapter item into an inner horizontal
 * LinearLayout and rebuilds it whenever the adapter reports a change. onMeasure sizes the cells by
 * item count: two items split the available width, and three or more get a fixed 150 dp each and
 * scroll. Each item gets itemSpacing margins on both sides and is measured exactly to its cell
 * width minus those margins. Adding items requests a layout, so onMeasure reassigns the cell
 * widths after each rebuild.
 */
package com.garrira.android.stock.page.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.garrira.android.util.helper.DensityUtil;

public class SerialHorizontalListView extends HorizontalScrollView {
    /**
     * Margin on each side of an item; the container's side padding is twice this value.
     */
    private static final int itemSpacing = DensityUtil.toPx(5F);
    private BaseAdapter adapter;
    private DataSetChangeObserver observer;
    private LinearLayout container;
    /**
     * Width left for the cells: this view's width minus the container's side padding.
     */
    private int contentWidth;
    private int itemCount;
    private Context context;

    public SerialHorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SerialHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The vertical padding copies this view's padding only once, at init.
        container.setPadding(2 * itemSpacing, this.getPaddingTop(), 2 * itemSpacing, this.getPaddingBottom());
        addView(container, params);
    }

    public void setAdapter(BaseAdapter adapter) {
        // The old observer is detached first, so a replaced adapter no longer triggers rebuilds.
        if (this.adapter != null && observer != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }

        this.adapter = adapter;
        // Cleared even for a null adapter, which leaves the row empty.
        container.removeAllViews();
        if (this.adapter != null) {
            observer = new DataSetChangeObserver();
            this.adapter.registerDataSetObserver(observer);
            itemCount = adapter.getCount();
            // An empty adapter leaves no item views.
            if (itemCount != 0) {
                populateViews();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthCellSize = 0;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            // With an exact 400 px width and itemSpacing of 5 px, the container's padding is 10 px
            // per side, so contentWidth is 380.
            contentWidth = MeasureSpec.getSize(widthMeasureSpec) - (container.getPaddingLeft() + container.getPaddingRight());
        } else if (getChildCount() > 0) {
            View childView = getChildAt(0);
            int childWidth = childView.getWidth();
            // Otherwise the width measured by super.onMeasure is used, floored at zero.
            contentWidth = Math.max(0, getMeasuredWidth() - (container.getPaddingLeft() + container.getPaddingRight()));
        }

        final int count = container.getChildCount();
        // Three or more items get a fixed 150 dp cell; two share contentWidth, e.g. 190 px each
        // out of 380.
        if (count > 2) {
            widthCellSize = DensityUtil.dpToPx(context, 150);
        } else if (count == 2) {
            widthCellSize = contentWidth / 2;
        }
        // The container is measured exactly to all cells plus its padding, e.g. 2 * 190 + 20 =
        // 400.
        final int parentWidthSpec = MeasureSpec.makeMeasureSpec(count * widthCellSize + container.getPaddingLeft() + container.getPaddingRight(), MeasureSpec.EXACTLY);
        container.measure(parentWidthSpec, heightMeasureSpec);

        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            // Margins are reapplied on every measure pass, replacing any margins the item's layout
            // params had.
            setItemMargin(child, itemSpacing);

            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Cell width minus both margins, e.g. 190 - 10 = 180, floored at zero.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, widthCellSize - 2 * itemSpacing), MeasureSpec.EXACTLY);
            final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, child.getPaddingTop() + child.getPaddingBottom(), lp.height);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    private void setItemMargin(View item, int margin) {
        MarginLayoutParams lp = (MarginLayoutParams) item.getLayoutParams();
        if (lp == null) {
            // Items without layout params get MATCH_PARENT by WRAP_CONTENT before the margins are
            // set.
            lp = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        item.setLayoutParams(lp);
    }

    private void populateViews() {
        // Rebuilds from scratch; convertView is null, so no item view is reused.
        container.removeAllViews();
        for (int i = 0; i < itemCount; i++) {
            View item = adapter.getView(i, null, this);
            container.addView(item);
            requestLayout();
        }
    }

    class DataSetChangeObserver extends DataSetObserver {
        public DataSetChangeObserver() {
        }

        @Override
        public void onChanged() {
            super.onChanged();
            // itemCount is refreshed before the rebuild so the loop matches the adapter's new
            // size.
            itemCount = adapter.getCount();
            populateViews();
        }

        @Override
        public void onInvalidated() {
            // Invalidation leaves the current item views in place.
            super.onInvalidated();
            return;
        }
    }
}
