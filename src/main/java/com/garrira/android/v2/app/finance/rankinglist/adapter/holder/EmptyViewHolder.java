/*
 * Holder for the empty-state row, which the factory inflates for view type 0. Its bind does
 * nothing, so the row shows the inflated layout unchanged.
 */
package com.garrira.android.v2.app.finance.rankinglist.adapter.holder;

import android.view.View;

import com.garrira.android.recycler.adapter.MultiTypeAdapter;
import com.garrira.android.recycler.holder.BaseViewHolder;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.EmptyItem;

public class EmptyViewHolder extends BaseViewHolder<EmptyItem> {
    public EmptyViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(EmptyItem emptyItem, int position, MultiTypeAdapter adapter) {

    }
}
