/*
 * Holder with an empty bind. HeaderFooterAdapter uses it to wrap header and footer views that need
 * no data binding.
 */
package com.garrira.android.recycler.holder;

import android.view.View;

import com.garrira.android.recycler.adapter.MultiTypeAdapter;

public class StringViewHolder extends BaseViewHolder<java.lang.String> {

    public StringViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(String viewData, int position, MultiTypeAdapter adapter) {
    }
}
