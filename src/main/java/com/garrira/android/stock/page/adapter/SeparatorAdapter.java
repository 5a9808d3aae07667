/*
 * Base for holders whose root layout contains a separator view with id v_sep, which subclasses can
 * resize and reposition.
 */
package com.garrira.android.stock.page.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.stock.R;

public abstract class SeparatorAdapter<T> extends ViewHolder<T> {

    /**
     * Found in initView. It stays null when the layout has no v_sep view, and setSeparatorMargins
     * then does nothing.
     */
    protected View separator;

    public SeparatorAdapter(int rootViewId) {
        super(rootViewId);
    }

    @Override
    protected void initView(View rootView, int position) {
        separator = rootView.findViewById(R.id.v_sep);
    }

    /**
     * A negative argument leaves that value as it is, and values are in pixels as the layout
     * params take them. For example, (-1, 30, 0) keeps the height, sets a 30 px left margin and
     * removes the right margin.
     */
    protected void setSeparatorMargins(int height, int leftMargin, int rightMargin) {
        if (separator != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) separator.getLayoutParams();

            if (height >= 0) {
                params.height = height;
            }
            if (leftMargin >= 0) {
                params.leftMargin = leftMargin;
            }
            if (rightMargin >= 0) {
                params.rightMargin = rightMargin;
            }
        }
    }
}
