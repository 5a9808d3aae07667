/*
 * Caches a list row's views and its current item: bindView sets the views up once through
 * initView, and bind stores the item and position and passes the item to updateView, which by
 * default forwards to bindData.
 */
package com.garrira.android.common.widget;

import android.view.View;

public abstract class ViewHolder<T> {

    public T data;
    /**
     * Stays -1 until bind runs, including when bindView got a null item.
     */
    public int position = -1;
    public int viewType = 0;

    public ViewHolder(int newViewType) {
        data = null;
        this.viewType = newViewType;
    }

    public final void bindView(final View view, final T data, final int position) {
        initView(view, viewType);
        if (data != null)
            bind(data, position, false);
    }

    /**
     * ArrayListAdapter passes false for a new view's first bind and true when rebinding a recycled
     * view.
     */
    public final void bind(final T newData, final int newPosition, final boolean performBehaviors) {
        data = newData;
        position = newPosition;
        updateView(newData, performBehaviors);
    }

    protected abstract void initView(final View root, final int viewType);

    /** Shows data in the views; holders write it here or, under its other name, in bindData. */
    protected void updateView(final T data, final boolean performBehaviors) {
        bindData(data, performBehaviors);
    }

    protected void bindData(final T data, final boolean performBehaviors) {
    }
}
