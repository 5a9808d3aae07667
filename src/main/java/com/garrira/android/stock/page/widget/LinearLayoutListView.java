/*
 * Fills a LinearLayout with one child view per item of a BaseAdapter, built once when the adapter
 * is set. No data-set observer is registered, so later adapter changes do not rebuild the
 * children.
 */
package com.garrira.android.stock.page.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearLayoutListView extends LinearLayout {

    BaseAdapter adapter = null;

    public LinearLayoutListView(Context context) {
        super(context);
    }

    public LinearLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutListView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinearLayoutListView(Context context, AttributeSet attrs,
                                int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        // Setting the same adapter again keeps the existing children instead of rebuilding them.
        if (adapter == this.adapter) {
            return;
        }

        this.removeAllViews();

        this.adapter = adapter;

        // A null adapter just leaves the layout cleared.
        final int count = this.adapter == null ? 0 : this.adapter.getCount();

        for (int i = 0; i < count; i++) {
            // convertView is null, so the adapter creates a fresh view for each item.
            View v = this.adapter.getView(i, null, this);
            this.addView(v);
        }
    }
}
