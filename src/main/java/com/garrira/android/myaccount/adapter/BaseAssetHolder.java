package com.garrira.android.myaccount.adapter;

import android.view.View;

/**
 * One part of a bill asset tab: it finds its views in the part's container and binds one piece of
 * the asset data to them. A part with no data is hidden by its holder.
 */
public abstract class BaseAssetHolder<T> {
    /** Index of the tab that shows this part. */
    protected final int tabIndex;
    /** Text shown where the data leaves a label or amount blank. */
    protected String primaryTab = "--";
    /** The account type of the tab, e.g. "type_assets" or "type_income". */
    protected String smallTab;
    protected View itemView;

    public BaseAssetHolder(int tabIndex, String smallTab) {
        this.tabIndex = tabIndex;
        this.smallTab = smallTab;
    }

    public void bindViews(View itemView, Object data, int position) {
        bindViews(itemView, position);
    }

    protected void bindViews(View itemView, int position) {
        this.itemView = itemView;
    }

    public void bindData(T data, int position, boolean animation) {
        bindData(data, animation);
    }

    protected abstract void bindData(T data, boolean animation);

    public boolean isEmpty(T data) {
        return data == null;
    }
}
